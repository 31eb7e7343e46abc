package com.oblato.feed;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
	
	final FeedFragment feed;
	
	ScrollListener(FeedFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		feed.dismissLongPress();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		
		// If there is no more data to fetch, skip this section
		if ("-1".equals(feed.pageCursor)) {
			return;
		}
		
		// if we are near the end of the list and not currently loading,
		// fetch some more
		if (!this.feed.reachedEnd && !this.feed.loadingMore && 
				(totalItemCount - (firstVisibleItem + visibleItemCount)) <= feed.prefetchThreshold) {
			// Set before loading so onLoadFinished treats the result as an append.
			this.feed.appendMode = true;		
			feed.loadMore();
		}
	}
}
