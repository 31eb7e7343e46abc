/*
 * Marks the fragment's feed or folder as read in the background. Online and signed in, it sends
 * the mark-read request to the server; otherwise it marks only the locally stored stories read. It
 * holds refreshing for the whole run so loadFeed cannot overlap. On success it restarts the feed
 * loader and asks the host DrawerActivity to reset its loader.
 */
package com.oblato.feed;

import android.util.Log;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.activities.DrawerActivity;
import com.oblato.api.ApiException;
import com.oblato.api.model.ReaderFeedParams.FeedType;
import com.oblato.data.DataManager;
import com.oblato.task.CompatAsyncTask;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

class MarkReadTask extends CompatAsyncTask<Void, Void, Exception> {
	
	final MarkReadClickListener owner;
	final String feedId;
	
	MarkReadTask(MarkReadClickListener owner, String feedId) {
		this.owner = owner;
		this.feedId = feedId;
	}
	
	@Override
	protected void onPreExecute() {
		// While this is set, loadFeed returns early and the menu shows the refresh action view.
		// The invalidation below makes the menu pick that up.
		owner.feed.refreshing = true;
		try {
			owner.feed.getAttachedActivity().supportInvalidateOptionsMenu();
		} catch (ActivityDetachedException e) {
			Log.w(FeedFragment.logTag, e.getMessage(), e);
		}
	}

	@Override
	protected Exception doInBackground(Void... args) {
		Exception error = null;
		DiggApplication application = null;
		
		try {
			application = owner.feed.getDiggApplication();
		} catch (ActivityDetachedException e) {
			error = e;
			Log.e(FeedFragment.logTag,
					"Cannot mark feed as read: activity detached.", error);
			// A detached activity ends the task at once, and the exception is returned as the
			// error so onPostExecute can show the failure toast.
			return error;
		}
		
		DataManager repository = application.getRepository();
		
		if (NetworkUtils.isNetworkAvailable(application) && repository.isLoggedIn(application)) {
			// For a folder the key is passed as folderUrl with feedUrl null; for any other type it
			// is the other way round, so exactly one of the two is set.
			String feedUrl = owner.feed.getFeedType() == FeedType.FOLDER ? null : feedId; 
			String folderUrl = owner.feed.getFeedType() == FeedType.FOLDER ? feedId : null;
			// The date of the newest locally stored story for this key is sent as since.
			long since = repository.getLatestFeedStoryDate(feedId);
			try {
				
				repository.markFeedRead(application, feedUrl, folderUrl, since);
				
			} catch (ApiException ex) {
				// An API failure is returned, so onPostExecute shows the error toast and skips the
				// reload.
				error = ex;
				ex.printStackTrace();
			}
		} else {
			// Offline or signed out, only the local copy changes and no error is reported.
			repository.markFeedStoriesRead(application, feedId);
		}
		
		return error;
	}

	@Override
	protected void onPostExecute(Exception error) {	
		// Cleared whatever the result, as FeedLoadTask does, so a failure or a detached fragment does
		// not keep later loads from starting.
		owner.feed.refreshing = false;
		owner.feed.swipeRefresh.setRefreshing(false);
		if (error == null) {
			owner.feed.emptyView.setText(R.string.widget_empty);
			if (owner.feed.isAdded()) {
				owner.feed.getLoaderManager().restartLoader(owner.feed.getLoaderId(), null, owner.feed);
				// isAdded was checked above, so getActivity is non-null here. The host must be a
				// DrawerActivity, or the cast throws.
				final DrawerActivity activity = ((DrawerActivity)owner.feed.getActivity());
				activity.supportInvalidateOptionsMenu();
				activity.resetLoader();
			}
		} else {
			try {
				Toast.makeText(
						owner.feed.getAttachedActivity(),
						R.string.mark_read_error, 
						Toast.LENGTH_LONG).show();
				owner.feed.getAttachedActivity().supportInvalidateOptionsMenu();
			} catch (ActivityDetachedException e) {
				e.printStackTrace();
			}
		}
	}
}
