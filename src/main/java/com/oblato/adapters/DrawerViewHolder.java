/*
 * Caches the views of one drawer row, plus the feed last bound to it, so the drawer adapter can
 * rebind recycled rows without repeated lookups.
 */
package com.oblato.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblato.feeds.Feed;

public class DrawerViewHolder {

	public Feed item;
	
	public ImageView icon;
	
	public TextView title;
	
	public TextView header;
	
	public TextView user;
	
	public View userTop;
	
	public View headerLine;
	
	public TextView unread;
}
