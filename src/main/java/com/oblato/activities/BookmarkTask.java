/*
 * Background task that adds a story as a bookmark through the application's bookmark manager and
 * reports the outcome for each service. doInBackground sends the story's content id, URL and
 * title, and marks the story bookmarked if any service succeeded. onPostExecute then shows the
 * result toast and refreshes the activity's options menu so the bookmark icon matches the new
 * state.
 */
package com.oblato.activities;

import android.util.Log;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.Story;
import com.oblato.auth2.BookmarkManager;
import com.oblato.auth2.OptionException;
import com.oblato.auth2.ServiceType;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

import java.util.Map;

class BookmarkTask extends CompatAsyncTask<Story, Void, Map<ServiceType, OptionException>> {

	final StoryDetailsActivity activity;

	/**
	 * When non-null, onPostExecute logs it and shows the generic bookmark error instead of the
	 * result message.
	 */
	Exception error;

	BookmarkTask(final StoryDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Map<ServiceType, OptionException> doInBackground(final Story... params) {
		// Only the first story passed to the task is used.
		Story story = params[0];
		DiggApplication context = activity.getDiggApplication();
		BookmarkManager bookmarkManager = context.getBookmarkManager();
		Map<ServiceType, OptionException> result = bookmarkManager.addBookmark(story.getContent().getContentId(),
				story.getContent().getUrl(), story.getContent().getTitle());
		// A null result skips the success check and is returned unchanged, so the story stays
		// unbookmarked.
		if (result != null && bookmarkManager.anySucceeded(result)) {
			story.setBookmarked(true);
		}
		return result;
	}

	@Override
	protected void onPostExecute(final Map<ServiceType, OptionException> result) {
		if (error == null) {
			// A null or empty result shows no toast, but the menu is still invalidated below.
			if (result != null && result.size() > 0) {
				Toast.makeText(activity, activity.getDiggApplication().getBookmarkManager().buildResultMessage(result), Toast.LENGTH_LONG).show();
			}
		} else {
			Log.w(StoryDetailsActivity.logTag, error.getMessage(), error);
			Toast.makeText(activity, R.string.feed_bookmark_error, Toast.LENGTH_SHORT).show();
		}
		activity.supportInvalidateOptionsMenu();
	}

}
