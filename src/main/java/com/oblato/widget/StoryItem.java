/*
 * Snapshot of one widget row, copied at construction from the current cursor row, which must hold
 * the kicker, content_title, image_url and content_id columns.
 */
package com.oblato.widget;

import android.database.Cursor;

class StoryItem {

	private final String kicker;
	private final String contentTitle;
	private final String imageUrl;
	private final String contentId;

	public StoryItem(Cursor cursor) {
		// Values are read by column name, so the column order of the query does not matter.
		kicker = cursor.getString(cursor.getColumnIndex("kicker"));
		contentTitle = cursor.getString(cursor.getColumnIndex("content_title"));
		imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		contentId = cursor.getString(cursor.getColumnIndex("content_id"));
	}

	public String getKicker() {
		return kicker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContentId() {
		return contentId;
	}
}
