/*
 * Shows the action row on a long-pressed item, closes any row opened before, and records the new
 * view so it can be dismissed later.
 */
package com.oblato.feed;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final FeedFragment feed;
	
	ItemLongClickListener(FeedFragment feed) {
		this.feed = feed;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		feed.adapter.showActions(view);
		feed.dismissLongPress();
		feed.longPressedView = view;
		// Returning true consumes the long press, so no item click follows.
		return true;
	}
}
