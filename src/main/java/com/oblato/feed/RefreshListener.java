/*
 * Passes the swipe-to-refresh gesture to the fragment's refreshFeed, which checks the network
 * before reloading.
 */
package com.oblato.feed;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	
	final FeedFragment feed;
	
	RefreshListener(FeedFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onRefresh() {
		feed.refreshFeed();
	}
}
