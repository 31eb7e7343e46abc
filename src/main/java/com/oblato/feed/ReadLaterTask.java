/*
 * Toggles a story's saved ("read later") state. The button and saved badge flip at once, and
 * saving also records an analytics event. In the background, a signed-in online user has the item
 * archived or added through the repository's API calls; otherwise only the new saved flag is
 * stored locally. Afterwards a failure shows a toast. When the user is not signed in to the
 * repository but some bookmark service is, the story is also passed on to bookmarking.
 */
package com.oblato.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.ApiException;
import com.oblato.api.model.Story;
import com.oblato.task.CompatAsyncTask;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

class ReadLaterTask extends CompatAsyncTask<Void, Void, Exception> {

	final StoryActionHandler owner;
	final Story story;
	final ImageButton button;
	final ImageView imageView;
	final DiggApplication application;
	
	ReadLaterTask(StoryActionHandler owner, Story story, 
			ImageButton button, ImageView imageView, DiggApplication application) {
		this.owner = owner;
		this.story = story;
		this.button = button;
		this.imageView = imageView;
		this.application = application;
	}
	
	@Override
	protected void onPreExecute() {
		// isReadLater is the state before the toggle, so true means this tap unsaves the story.
		// doInBackground reads the same flag to make the same choice.
		if (story.isReadLater()) {
			button.setImageResource(R.drawable.longpress_readlater);
			imageView.setVisibility(View.GONE);
		} else {
			button.setImageResource(R.drawable.longpress_readlater_active);
			imageView.setVisibility(View.VISIBLE);

			try {
				owner.feed.getDiggApplication().getAnalytics().getEvents().trackStorySaved(owner.feed.getFeedLabel(),
						story.getContent().getDomain());
			} catch (ActivityDetachedException ex) { }
		}
		owner.feed.dismissLongPress();
	}

	@Override
	protected Exception doInBackground(Void... args) {
		if (application.getRepository().isLoggedIn(application) && NetworkUtils.isNetworkAvailable(application)) {
			try {		
				if (story.isReadLater()) {
					// Timestamps are Unix seconds, from milliseconds divided by 1000.
					application.getRepository().archiveSaved(story.getContent().getContentId(), System.currentTimeMillis() / 1000L);
				} else {
					application.getRepository().addSaved(story.getContent().getContentId(), 
							System.currentTimeMillis() / 1000L,
							owner.feed.getFeedKey());
				}
			} catch (ApiException ex) {
				ex.printStackTrace();
				return ex;
			}
		} else {
			// Stores the opposite of the current flag; for example, a story not yet saved is
			// stored as saved.
			application.getRepository().setStorySaved(story.getContent().getContentId(), !story.isReadLater(), 
					System.currentTimeMillis() / 1000L);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Exception error) {
		if (error != null) {
			try {
				Toast.makeText(owner.feed.getAttachedActivity(), 
						owner.feed.getString(R.string.story_details_read_later_error),
						Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException e) {
				e.printStackTrace();
			}
		}

		// Runs whatever the error. The null button makes BookmarkTask skip its icon change, and
		// onBookmarkClick ignores stories that are already bookmarked.
		if (!application.getRepository().isLoggedIn(application) && application.getBookmarkManager().hasLoggedInService()) {
			owner.onBookmarkClick(story, null);
		}
	}
}
