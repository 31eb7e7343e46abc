/*
 * Lists feed definitions, each row showing the feed's title and a tick or plus depending on
 * whether its feed URL is in the subscribed list. Rows reuse convertView when given one and store
 * their FeedDefinition as the view tag for click handlers to read. Replacing the subscribed list
 * through setSubscribedUrls redraws every row.
 */
package com.oblato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblato.api.model.FeedDefinition;
import com.diggreader.R;

import java.util.List;

public class FeedSourceAdapter extends ArrayAdapter<FeedDefinition>
{
	private LayoutInflater inflater;
	private int layoutResId;
	
	private List<String> subscribedUrls;
	
	public FeedSourceAdapter(Context context, int layoutResId, List<FeedDefinition> objects, List<String> subscribedUrls)
	{
		// A text view id of 0 is harmless here because getView is overridden and never uses the
		// base class's text binding.
		super(context, layoutResId, 0, objects);
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;		
		this.subscribedUrls = subscribedUrls;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if(result == null) {
			result = inflater.inflate(layoutResId, parent, false);
		}
		
		FeedDefinition entry = getItem(position);

		View icon = result.findViewById(R.id.source_icon);
		// The source icon is hidden on every row, including recycled ones.
		icon.setVisibility(View.GONE);

		TextView sourceName = (TextView) result.findViewById(R.id.source_name);
		sourceName.setText(entry.getTitle());
		
		ImageView statusImage = (ImageView) result.findViewById(R.id.source_status_image);
		bindStatusImage(statusImage, entry);

		// The entry is kept on the row so item click handlers can recover it from the view.
		result.setTag(entry);
		
		return result;
	}

	public void setSubscribedUrls(List<String> subscribedUrls) {
		this.subscribedUrls = subscribedUrls;
		// Redraws the list so tick and plus images match the new list.
		notifyDataSetChanged();
	}

	public boolean isSubscribed(FeedDefinition entry) {
		// A null list means nothing is subscribed; matching is exact on the feed URL string.
		return this.subscribedUrls != null && this.subscribedUrls.contains(entry.getFeedUrl());
	}
	
	private void bindStatusImage(ImageView statusImage, FeedDefinition entry) {
		int resource = isSubscribed(entry)? R.drawable.ic_tick_normal : R.drawable.ic_plus_normal;
		statusImage.setImageResource(resource);
	}
}
