/*
 * Background task that toggles the digg state of one story item in the repository, then updates
 * the item and the options menu. doInBackground returns the ApiException instead of throwing it,
 * so onPostExecute decides what to show on the UI thread. The story's dugg flag is flipped only on
 * success, and the busy flag set by the activity is cleared in every case.
 */
package com.oblato.activities;

import android.util.Log;
import android.widget.Toast;

import com.oblato.adapters.StoryItem;
import com.oblato.api.ApiException;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class DiggTask extends CompatAsyncTask<Void, Void, Exception> {

	final StoryDetailsActivity activity;
	final StoryItem item;

	DiggTask(final StoryDetailsActivity activity, final StoryItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	protected Exception doInBackground(final Void... voids) {
		try {
			// Undigging calls deleteDigg and digging calls submitDigg. Only a new digg is tracked in
			// analytics.
			if (item.getStory().isDugg()) {
				activity.getDiggApplication().getRepository().deleteDigg(item.getContentId());
			} else {
				if (item.getStory().getContent() != null) {
					activity.getDiggApplication().getAnalytics().getEvents().trackStoryDugg(activity.getAnalyticsSource(),
							item.getStory().getContent().getDomain());
				}
				activity.getDiggApplication().getRepository().submitDigg(item.getContentId(), activity.getFeedUrl());
			}
		} catch (ApiException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}


	@Override
	protected void onPostExecute(final Exception result) {
		if (result == null) {
			// Flips the state that doInBackground read. For example, a dugg story whose deleteDigg
			// succeeded becomes not dugg.
			item.getStory().setDugg(!item.getStory().isDugg());
		} else {
			Log.e(StoryDetailsActivity.logTag, "Cannot digg or delete", result);
			Toast.makeText(activity, R.string.story_details_digg_error, Toast.LENGTH_SHORT).show();
		}

		// Clearing this lets the activity's digg() accept the next tap.
		item.setDiggBusy(false);
		activity.supportInvalidateOptionsMenu();
	}

}
