/*
 * Opens a tapped story. Links on one store domain go straight to an ACTION_VIEW intent for the
 * story URL. Every other story opens StoryDetailsActivity with the feed key, story id, list
 * position and unread filter.
 */
package com.oblato.feed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.oblato.activities.StoryDetailsActivity;
import com.oblato.adapters.StoryViewHolder;
import com.oblato.api.model.Story;
import com.melrifen.android.fragment.ActivityDetachedException;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final FeedFragment feed;
	
	ItemClickListener(FeedFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long id) {
		
		try {
			// The story comes from the row's StoryViewHolder tag, not from the adapter position.
			final Story story = ((StoryViewHolder)view.getTag()).getStory();
			final String storyId = story.getContent().getContentId();
			
			if (story.getContent().getDomain().equals("store.oblato.com")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(story.getContent().getUrl()));
				feed.startActivity(intent);
			} else {
				final Intent intent = StoryDetailsActivity.newIntent(
						feed.getAttachedActivity(), 
						feed.getFeedKey(), 
						storyId, 
						position,
						feed.onlyUnread);
				feed.startActivity(intent);
			}
			
		} catch (ActivityDetachedException ex) {
			// A detached activity means nothing opens; the failure is only logged.
			Log.w(FeedFragment.logTag, ex.getMessage(), ex);
		}
			
	}
}
