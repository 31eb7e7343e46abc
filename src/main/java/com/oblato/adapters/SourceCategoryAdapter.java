/*
 * Lists folder subscription groups, each row showing only the group's name. Rows reuse convertView
 * when given one and carry their FolderSubscriptions entry as the view tag for click handlers.
 */
package com.oblato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblato.api.model.FolderSubscriptions;
import com.diggreader.R;

import java.util.List;

public class SourceCategoryAdapter extends ArrayAdapter<FolderSubscriptions>
{
	private LayoutInflater inflater;
		
	public SourceCategoryAdapter(Context context, int layoutResId, List<FolderSubscriptions> objects)
	{
		super(context, layoutResId, objects);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;
		if(result == null)
		{
			// Rows are always inflated from this fixed layout; the layoutResId passed to the
			// constructor only reaches the base class.
			result = inflater.inflate(R.layout.source_categories_list_item, parent, false);
		}
		
		FolderSubscriptions entry = getItem(position);
		TextView sourceCategoryTitle = (TextView) result.findViewById(R.id.source_category_title);
		sourceCategoryTitle.setText(entry.getName());
		
		result.setTag(entry);
		
		return result;
	}
}
