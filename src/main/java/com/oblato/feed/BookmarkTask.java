/*
 * Adds a story as a bookmark through the application's bookmark manager on a background thread,
 * after flipping the button icon up front. The manager returns a map keyed by service type. A
 * non-empty map becomes one short toast built by the manager, and an empty or null map shows
 * nothing. StoryActionHandler starts this task only for stories not yet bookmarked.
 */
package com.oblato.feed;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.Story;
import com.oblato.auth2.OptionException;
import com.oblato.auth2.ServiceType;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

import java.util.Map;

class BookmarkTask extends CompatAsyncTask<Void, Void, Map<ServiceType, OptionException>> {
	
	final StoryActionHandler owner;
	final ImageButton button;
	final DiggApplication application;
	final Story story;
	
	Exception error;
	
	BookmarkTask(StoryActionHandler owner, ImageButton button, 
			DiggApplication application, Story story) {
		this.owner = owner;
		this.button = button;
		this.application = application;
		this.story = story;
	}
	
	@Override
	protected void onPreExecute() {
		if (button != null) {
			// Shows the icon for the opposite of the current bookmarked state before the request
			// runs. The button is null when ReadLaterTask triggers the bookmark, so this step is
			// skipped then.
			button.setImageResource(application.getBookmarkManager().getBookmarkIcon(!story.isBookmarked()));
		}
		// Any open action row is closed whether or not there is a button to update.
		owner.feed.dismissLongPress();
	}

	@Override
	protected Map<ServiceType, OptionException> doInBackground(Void... args) {
		return application.getBookmarkManager().addBookmark(
				story.getContent().getContentId(),
				story.getContent().getUrl(),
				story.getContent().getTitle());
	}
	
	@Override
	protected void onPostExecute(Map<ServiceType, OptionException> result) {				
		if (error == null) {
			if (result != null && result.size() > 0) {
				Toast.makeText(application, 
						application.getBookmarkManager().buildResultMessage(result), 
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.w(FeedFragment.logTag, error.getMessage(), error);
			Toast.makeText(application, R.string.feed_bookmark_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
