/*
 * Marks one story read. With network and a logged-in user it marks the story through the
 * repository; if that throws, or if the device is offline or the user is logged out, it falls back
 * to markStoryReadAndRecord. The returned exception shows which path ran and is null only after a
 * successful mark. The task defines no onPostExecute, so that value is never shown.
 */
package com.oblato.activities;

import com.oblato.DiggApplication;
import com.oblato.api.ApiException;
import com.oblato.data.DataManager;
import com.oblato.task.CompatAsyncTask;
import com.oblato.task.NetworkUtils;

class StoryReadSyncTask extends CompatAsyncTask<Void, Void, Exception> {

	final StoryDetailsActivity activity;
	final String contentId;
	final String feedUrl;

	StoryReadSyncTask(final StoryDetailsActivity activity, final String contentId, final String feedUrl) {
		this.activity = activity;
		this.contentId = contentId;
		this.feedUrl = feedUrl;
	}

	@Override
	protected Exception doInBackground(final Void... voids) {
		DiggApplication context = activity.getDiggApplication();

		DataManager dataManager = context.getRepository();
		if (NetworkUtils.isNetworkAvailable(activity) && dataManager.isLoggedIn(context)) {
			try {
				dataManager.markStoryRead(context, contentId, feedUrl);
			} catch (ApiException e) {
				e.printStackTrace();
				// The failed attempt still records the read state, so the story is read locally
				// whatever the API did.
				dataManager.markStoryReadAndRecord(context, contentId, feedUrl);
				return e;
			}
		} else {
			dataManager.markStoryReadAndRecord(context, contentId, feedUrl);
			return new Exception("No internet connection or user not logged in.");
		}
		return null;
	}
}
