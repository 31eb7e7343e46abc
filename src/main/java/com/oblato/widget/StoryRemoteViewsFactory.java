/*
 * Supplies the rows of the widget list. onDataSetChanged loads up to 40 entries of the
 * "oblato.com/top" feed from the local database into a list of StoryItem, and getCount and
 * getViewAt read only that list. Each row shows two title lines and an image downloaded on the
 * spot, and carries a fill-in intent with the content id that the provider's click template turns
 * into a tap broadcast. Before the first load the list is null and the count is zero.
 */
package com.oblato.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.oblato.cache.DatabaseHelper;
import com.diggreader.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

@SuppressLint("NewApi")
public class StoryRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final static String TAG = "FlipperRemoteViewsFactory";

	private Context context;
	/**
	 * Null until onDataSetChanged first runs; replaced as a whole on each reload.
	 */
	private List<StoryItem> stories;

	// Instantiate a new RemoteViewsFactory
	public StoryRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate() {
		// NOOP
	}

	@Override
	public int getCount() {
		int count = 0;
		if (stories != null) {
			count = stories.size();
		}
		
		return count;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list reloads; hasStableIds reports false
		// accordingly.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return new RemoteViews(context.getPackageName(),
				R.layout.appwidget_loading_view);
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews view = null;

		// A position past the current list yields a null view instead of an exception.
		if ((stories != null) && (position < stories.size())) {
			// Load data item for this position
			StoryItem item = stories.get(position);

			// Create and customize remote view
			view = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_item);
			// The placeholder stays for stories that have no image URL or whose image fails to load.
			view.setImageViewResource(R.id.widget_image,
					R.drawable.widget_placeholder);
			view.setTextViewText(R.id.widget_title1, item.getKicker());
			view.setTextViewText(R.id.widget_title2, item.getContentTitle());

			// Download the image if the story has one
			if (item.getImageUrl() != null) {
				// The download runs synchronously inside getViewAt; a null result leaves the
				// placeholder in place.
				Bitmap bitmap = downloadBitmap(item.getImageUrl());
				if (bitmap != null) {
					view.setImageViewBitmap(R.id.widget_image, bitmap);
				}
			}

			// Set click intent on view
			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("ExtraContentId",
					item.getContentId());
			fillInIntent.putExtras(extras);
			// Only extras are supplied here; the system merges them into the provider's template
			// intent, which carries the action and target.
			view.setOnClickFillInIntent(R.id.widget_item_layout, fillInIntent);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the single appwidget_item layout.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		stories = loadStories(context);
	}

	@Override
	public void onDestroy() {
		// NOOP
	}

	private static List<StoryItem> loadStories(Context context) {
		// Create cursor on feed stories table
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();

		// LEFT JOIN keeps feed entries without a matching story row, giving null text and image
		// fields but a content id taken from feed_stories; rows come newest first by
		// feed_story_date.
		String sql = "SELECT kicker, content_title, image_url, feed_stories.content_id FROM feed_stories "
				+ "LEFT JOIN stories ON feed_stories.content_id = stories.content_id "
				+ "WHERE feed_stories.feed_url = ? ORDER BY feed_stories.feed_url, feed_stories.feed_story_date DESC;";

		Cursor cursor = database.rawQuery(sql,
				new String[] { "oblato.com/top" });

		// Load up to 40 stories
		List<StoryItem> items = new ArrayList<StoryItem>();
		// Position is checked after moving, so rows 0 to 39 are added and the loop stops on row
		// 40, capping the list at 40.
		while (cursor.moveToNext() && (cursor.getPosition() < 40)) {
			items.add(new StoryItem(cursor));
		}
		cursor.close();
		databaseHelper.close();

		return items;
	}

	private Bitmap downloadBitmap(String urlString) {
		Bitmap bitmap = null;

		// Attempt to load image from url
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Both streams buffer 4 KB (4096 bytes) at a time.
			final int IO_BUFFER_SIZE = 4 * 1024;
			in = new BufferedInputStream(new URL(urlString).openStream(),
					IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			IOUtils.copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and height, so a 600x400 image becomes
			// 300x200.
			options.inSampleSize = 2;
			options.outHeight = 180;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} catch (IOException e) {
			// On an I/O failure the method returns null and the caller keeps the placeholder
			// image.
			Log.e(TAG, "Could not load Bitmap from: " + urlString);
		} finally {
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				Log.w(TAG, "Could not close bitmap streams", e);
			}
		}

		return bitmap;
	}
}
