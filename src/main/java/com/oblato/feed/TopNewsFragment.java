/*
 * Feed screen for top news with search on and mark-as-read off. The first load fetches the top
 * page, and items use the image list layout.
 */
package com.oblato.feed;

import android.os.Bundle;

import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/**
 * Fragment displaying top news feed
 */
public class TopNewsFragment extends FeedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchEnabled(true);
        setMarkReadEnabled(false);
    }

    @Override
    protected String requestFeed(boolean onlyUnread) throws ActivityDetachedException {
        return getDiggApplication().getRepository().fetchTopPage();
    }

    @Override
    protected String requestFeedUpdate(boolean onlyUnread) {
        // Updates make no repository call and just return the constant "-1".
        return "-1";
    }

    @Override
    protected String getFeedKey() {
        return "oblato.com/top";
    }

    @Override
    protected String getFeedLabel() {
        return "android.top_news";
    }

    @Override
    protected int getAdapterType() {
        return R.layout.feed_list_item_image;
    }
}
