/*
 * Fetches the next feed page off the main thread through the fragment. Back on the main thread, it
 * stores the returned page ID in pageCursor and reloads the list. The task reads and writes the
 * fragment's loadMoreView, onlyUnread and pageCursor directly, so it relies on that fragment
 * outliving it.
 */
package com.oblato.feed;

import android.view.View;

import com.oblato.task.CompatAsyncTask;

/** 
 * Loads the next page of the feed in the background.
 *
 */
/*package*/ class LoadMoreTask extends CompatAsyncTask<Void, Void, String> {
	
	/**
	 * Used from both the background and main threads; the task never clears this reference.
	 */
	final FeedFragment fragment;

	/*package*/ LoadMoreTask(FeedFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Shown before the request starts; applyResult hides it whether or not a page came back.
		fragment.loadMoreView.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		// Delegates to loadInBackground, which is protected, so a subclass can override the work
		// apart from the AsyncTask callback.
		return loadInBackground(params);
	}
	
	/**
	 * @return Page ID, ready to be applied to pageCursor when on main thread
	 */
	protected String loadInBackground(Void... params) {
		String pageId = null;
		// Do loading on background thread
		try {
			// Any failure, including a detached fragment, is swallowed and keeps the current page
			// cursor instead of ending the paging.
			pageId = fragment.requestFeedUpdate(fragment.onlyUnread);
		} catch (Exception e) {
			// The trace goes only to standard error; the user sees no message.
			e.printStackTrace();
			pageId = fragment.pageCursor;
		}
		return pageId;
	}
	
	/**
	 * Runs on the main thread. A null page ID leaves the cursor at "-1"; otherwise the returned ID
	 * replaces it.
	 */
	protected void applyResult(String pageId) {
		fragment.pageCursor = "-1";
		if (pageId != null) {
			fragment.pageCursor = pageId;
		}
		fragment.hideLoadMore();
		// The appended rows reach the list through a new load of the feed's cursor.
		fragment.restartLoader();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String page) {
		applyResult(page);
	}

}
