/*
 * Toggles whether the user has dugg a story. onPreExecute switches the button icon to the new
 * state at once and closes the long-press UI. The background step deletes the digg if the story is
 * already dugg, or otherwise submits one with the fragment's feed key and records an analytics
 * event. An ApiException is returned as the task result, and showResult then toasts and restores
 * the icon; the feed is reloaded afterwards when refreshOnFinish is set. The task never changes
 * story.isDugg(), so every step reads the same starting state.
 */
package com.oblato.feed;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblato.api.ApiException;
import com.oblato.api.model.Story;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/*package*/ class DiggStoryTask extends CompatAsyncTask<Void, Void, Exception> {

	final FeedFragment fragment;
	final ImageButton diggButton;
	final Story story;
	/**
	 * When true, showResult calls loadFeed after either outcome.
	 */
	final boolean refreshOnFinish;

	/*package*/ DiggStoryTask(FeedFragment fragment, ImageButton diggButton, Story story, boolean refreshOnFinish) {
		this.fragment = fragment;
		this.diggButton = diggButton;
		this.story = story;
		this.refreshOnFinish = refreshOnFinish;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		//Show the new state right away; it is reverted if the request fails
		diggButton.setImageResource(story.isDugg() ? R.drawable.longpress_digg : R.drawable.longpress_digg_active);
		// The long-press UI is dismissed before the request starts and is not reopened on failure.
		fragment.dismissLongPress();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Exception doInBackground(Void... params) {
		try {
			// The branch depends on the story's digg state when the request is made; the request
			// sent is the opposite of that state.
			if (this.story.isDugg()) {
				fragment.getDiggApplication().getRepository().deleteDigg(story.getContent().getContentId());
			} else {
				//digg
				fragment.getDiggApplication().getRepository().submitDigg(story.getContent().getContentId(), fragment.getFeedKey());
				// Analytics records only successful submissions, because an ApiException from
				// submitDigg skips this line; deletions are never tracked.
				fragment.getDiggApplication().getAnalytics().getEvents().trackStoryDugg(fragment.getFeedLabel(), story.getContent().getDomain());
			}
		} catch (ActivityDetachedException e) {
			// A detached activity is swallowed and null is returned, so showResult treats it as
			// success and keeps the new icon.
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
			// Returning the exception instead of throwing it carries it to onPostExecute on the UI
			// thread.
			return e;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Exception result) {
		showResult(result);
	}

	/**
	 * Shows an error toast and reverts the button if the request failed.
	 */	
	protected void showResult(Exception result) {
		// Null means the request succeeded or the activity was detached.
		if (result != null) {
			Log.e(FeedFragment.logTag, "Cannot digg or delete", result);
			//Show message on failure
			try {
				Toast.makeText(fragment.getAttachedActivity(), R.string.story_details_digg_error, Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException e) {
				// If the activity is gone, the toast is skipped but the icon below is still
				// reverted.
				Log.w(FeedFragment.logTag, e.getMessage(), e);
			}
			//Revert to initial setting if fail
			diggButton.setImageResource(story.isDugg() ? R.drawable.longpress_digg_active : R.drawable.longpress_digg);
		}
		// The reload runs whether or not the request failed.
		if (this.refreshOnFinish) {
			fragment.loadFeed();
		}
	}
	
}
