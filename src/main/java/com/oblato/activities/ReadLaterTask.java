/*
 * Background task that toggles a story's read-later state. When the user is logged in and the
 * network is up, it archives or adds the story through the repository, stamped with the current
 * Unix time in seconds. Otherwise it only records the new saved state locally. onPostExecute
 * clears the busy flag, flips the story flag on success, offers a bookmark to users who are not
 * logged in but have a bookmark service, and refreshes the menu.
 */
package com.oblato.activities;

import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.adapters.StoryItem;
import com.oblato.api.ApiException;
import com.oblato.task.CompatAsyncTask;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;

class ReadLaterTask extends CompatAsyncTask<Void, Void, Exception> {

	final StoryDetailsActivity activity;
	final boolean readLater;
	final StoryItem storyItem;

	/**
	 * readLater is the read-later state before the toggle.
	 */
	ReadLaterTask(final StoryDetailsActivity activity, boolean readLater, final StoryItem storyItem) {
		this.activity = activity;
		this.readLater = readLater;
		this.storyItem = storyItem;
	}

	@Override
	protected Exception doInBackground(final Void... voids) {
		DiggApplication context = activity.getDiggApplication();
		if (context.getRepository().isLoggedIn(context) && NetworkUtils.isNetworkAvailable(context)) {
			try {
				if (readLater) {
					// The story is already saved, so the toggle archives it. The stamp is in
					// seconds: 1500000000123 ms becomes 1500000000.
					context.getRepository().archiveSaved(storyItem.getContentId(), System.currentTimeMillis() / 1000);
				} else {
					context.getRepository().addSaved(storyItem.getContentId(), System.currentTimeMillis() / 1000,
							activity.getFeedUrl());
				}
			} catch (ApiException e) {
				e.printStackTrace();
				return e;
			}
		} else {
			// The local path returns no exception, so after it the story flag is always flipped.
			context.getRepository().setStorySaved(storyItem.getContentId(), !readLater, System.currentTimeMillis() / 1000);
		}
		return null;
	}


	@Override
	protected void onPostExecute(final Exception result) {
		storyItem.setBusy(false);
		DiggApplication context = activity.getDiggApplication();
		// Without an account, bookmarking serves as the save. bookmarkStory ignores stories that
		// are already bookmarked.
		if (!context.getRepository().isLoggedIn(context) &&
				context.getBookmarkManager().hasLoggedInService()) {
			activity.bookmarkStory(storyItem.getStory());
		}
		if (result == null) {
			storyItem.getStory().setReadLater(!readLater);
		} else {
			Toast.makeText(activity, R.string.story_details_read_later_error, Toast.LENGTH_SHORT).show();
		}
		activity.supportInvalidateOptionsMenu();
	}

}
