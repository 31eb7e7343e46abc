package com.oblato.feed;

import android.text.Html;
import android.text.TextUtils;

import com.oblato.adapters.StoryListAdapter;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

public class SearchFeedFragment extends FeedFragment {
    private String query;

	/**
	 * Sets query for which this does a search
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	protected String getFeedLabel() {
		return "android.reader";
	}
	
	/**
	 * Does search
	 */
	@Override
	protected String requestFeed(boolean onlyUnread) throws ActivityDetachedException {
		// Only the first-page search is tracked; later pages go through requestFeedUpdate
		// untracked.
		getDiggApplication().getAnalytics().getEvents().trackStoriesSearched();
		return getDiggApplication().getRepository().search(query, true, createFirstPage());
	}
	/**
	 * Does search
	 */
	@Override
	protected String requestFeedUpdate(boolean onlyUnread) throws ActivityDetachedException {
		return getDiggApplication().getRepository().search(query, true, createPage());
	}

	@Override
	protected String getFeedKey() {
		// The query must be set before loading, or the key becomes "oblato.com/search?null".
		return "oblato.com/search?" + query;
	}

	@Override
	protected int getAdapterType() {
		return R.layout.feed_list_item_description;
	}

	@Override
	protected StoryListAdapter createAdapter() {
		StoryListAdapter adapter = super.createAdapter();
		adapter.setHighlighting(true);
        adapter.setSearchQuery(query);
        return adapter;
	}

	@Override
	protected CharSequence getEmptyMessage() {
        String format = getResources().getString(R.string.feed_search_no_results_for);
        // The escaped query fills the resource's format slot, and the whole result is parsed as HTML.
        String html = String.format(format, TextUtils.htmlEncode(query));
        return Html.fromHtml(html);
	}
}
