/*
 * Fetches the feed through the fragment's requestFeed on a background thread and stores the
 * returned cursor as the paging token. It then clears the fragment's refreshing state and makes
 * the loader re-read the stored stories. A failed fetch is printed and yields null, which keeps
 * the old pageCursor and resets the empty-list message.
 */
package com.oblato.feed;

import android.database.Cursor;
import android.support.v4.content.Loader;

import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

/**
 * Loads a new feed.
 */
class FeedLoadTask extends CompatAsyncTask<Void, Void, String> {

	final FeedFragment feed;

	FeedLoadTask(FeedFragment feed) {
		this.feed = feed;
	}

	@Override
	protected void onPreExecute() {

		/**
		 * Show the progress bar while the list is still empty.
		 */
		feed.showEmptyProgress();
	}

	@Override
	protected String doInBackground(Void... params) {

		String cursor = null;

		try {
			// Any exception, including a detached activity, ends as a null cursor instead of an
			// error.
			cursor = feed.requestFeed(feed.onlyUnread);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cursor;
	}

	@Override
	protected void onPostExecute(String cursor) {
		onFeedFetched(cursor);
	}

	protected void onFeedFetched(String cursor) {

		if (cursor != null) {
			feed.pageCursor = cursor;
		} else {
			feed.emptyView.setText(R.string.feed_empty_message_default);
		}

		// Cleared whatever the result, so loadFeed can start again.
		feed.refreshing = false;
		feed.swipeRefresh.setRefreshing(false);
        
		// Loader calls are made only while the fragment is attached.
		if (feed.isAdded()) {
			final int id = feed.getLoaderId();
			final Loader<Cursor> loader = this.feed
					.getLoaderManager().getLoader(id);
			
			// A loader that exists is forced to reload if it has started, then restarted. A
			// missing loader is created, which covers the first load from onActivityCreated.
			if (loader != null) {
				if (loader.isStarted()) {
					loader.forceLoad();
				}
				this.feed.getLoaderManager().restartLoader(
						id, null, this.feed);
			} else {
				feed.getLoaderManager().initLoader(id,
						null, this.feed);
			}
		}
	}
}
