package com.oblato.feed;

import android.content.DialogInterface;

import com.oblato.api.model.ReaderFeedParams.FeedType;
import com.melrifen.android.fragment.ActivityDetachedException;

class MarkReadClickListener implements DialogInterface.OnClickListener {
		
		final FeedFragment feed;
		
		MarkReadClickListener(FeedFragment feed) {
			this.feed = feed;
		}

		@Override
		public void onClick(DialogInterface dialog, int index) {
			String feedKey = feed.getFeedKey();
			try {
				// The mark-read is tracked first, then MarkReadTask syncs the change. A detached
				// activity skips the tracking, but the task still runs.
				if (feed.getFeedType() == FeedType.FOLDER) {
					feed.getDiggApplication().getAnalytics().getEvents().trackFolderMarkedRead(feedKey);
				} else {
					feed.getDiggApplication().getAnalytics().getEvents().trackFeedMarkedRead(feedKey);
				}
	        } catch (ActivityDetachedException ex) {   
	        }
			
			new MarkReadTask(this, feedKey).executeCompat();
		}
	}
