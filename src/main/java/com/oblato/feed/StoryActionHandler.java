/*
 * Handles the action buttons on a story row for its FeedFragment. Each action answers a null
 * story, not yet loaded, with a wait toast. Digging needs a network and a signed-in user: when
 * signed out, the story and button are parked on the fragment for retryPendingDigg, and a sign-in
 * dialog opens. Read-later and bookmark clicks run ReadLaterTask and BookmarkTask. Sharing opens a
 * chooser, then stays blocked until onActivityResult re-enables it.
 */
package com.oblato.feed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.adapters.StoryActionListener;
import com.oblato.api.model.Story;
import com.oblato.auth.SignInDialogFragment;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

class StoryActionHandler implements StoryActionListener {
	
	final FeedFragment feed;
	
	StoryActionHandler(FeedFragment feed) {
		this.feed = feed;
	}
	
	@Override
	public void onStoryClick(Story story) {
		// A tap on the story body only closes any open action row.
		feed.dismissLongPress();
	}

	@Override
	public void onDiggClick(Story story, ImageButton view) {
		if (story == null) {
			try {
				Toast.makeText(
						feed.getAttachedActivity(), 
						feed.getString(R.string.wait_story_load), 
						Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException ex) {
				ex.printStackTrace();
			}
		} else {
			DiggApplication application = null;
			
			try {
				application = feed.getDiggApplication();
			} catch (ActivityDetachedException ex) {
				ex.printStackTrace();
				// Without an attached activity there is no application to check the sign-in
				// against, so the digg is dropped.
				return;
			}
			
			// The network is checked before the sign-in state, so an offline user gets the
			// no-internet toast even when signed out.
			if (!NetworkUtils.isNetworkAvailable(application)) {
				Toast.makeText(application, feed.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				feed.dismissLongPress();
				return;
			}
			
			if (application.getRepository().isLoggedIn(application)) {
				feed.diggStory(story, view, false);
			} else {
				// Kept on the fragment so retryPendingDigg can digg this story with this button
				// after sign-in.
				feed.pendingStory = story;
				feed.pendingButton = view;
				final SignInDialogFragment dialog = new SignInDialogFragment();
				final Bundle b = new Bundle();
				b.putString("title", feed.getString(R.string.signin_dialog_title));
				b.putString("message", feed.getString(R.string.signin_dialog_message_digg));
				dialog.setArguments(b);
				dialog.show(feed.getFragmentManager(), null);
			}
		}
	}

	@Override
	public void onReadLaterClick(Story story, ImageButton view, ImageView icon) {	
		if (story == null) {
			try {
				Toast.makeText(
						feed.getAttachedActivity(), 
						feed.getString(R.string.wait_story_load), 
						Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				final DiggApplication application = feed.getDiggApplication();
				// The application is read here, on the main thread, because the task uses it in
				// doInBackground and onPostExecute.
				new ReadLaterTask(this, story, view, icon, application)
					.executeCompat();
			} catch (ActivityDetachedException ex) {
				Log.w(FeedFragment.logTag, ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void onShareClick(Story story) {
		if (story == null) {
			try {
				Toast.makeText(
						feed.getAttachedActivity(), 
						feed.getString(R.string.wait_story_load), 
						Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException ex) {
				ex.printStackTrace();
			}
		} else if (feed.shareAllowed) {
			// Cleared before the chooser opens, so further taps do nothing until
			// FeedFragment.onActivityResult sees request code 1 and restores it.
			feed.shareAllowed = false;
			feed.dismissLongPress();
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, 
					(story.getContent().getTitle() + "\n" + story.getContent().getUrl()));
			intent.setType("text/plain");
			feed.startActivityForResult(Intent.createChooser(intent, 
					feed.getString(R.string.menu_share)), 1);
		}
	}

	@Override
	public void onBookmarkClick(Story story, ImageButton view) {		
		if (story == null) {
			try {
				Toast.makeText(
						feed.getAttachedActivity(), 
						feed.getString(R.string.wait_story_load), 
						Toast.LENGTH_SHORT).show();
			} catch (ActivityDetachedException ex) {
				ex.printStackTrace();
			}
		} else if (!story.isBookmarked()) {
			try {
				final DiggApplication application = feed.getDiggApplication();
				new BookmarkTask(this, view, application, story).executeCompat();
			} catch (ActivityDetachedException ex) {
				Log.w(FeedFragment.logTag, ex.getMessage(), ex);
			}
		}
	}
}
