/*
 * Feed screen for a single reader feed, named by the fragment arguments feedUrl and feedType. The
 * first load asks the repository for pageSize items. Updates instead pass the position from
 * createPage. Both forward the unread-only flag, and the feed URL also serves as the feed key.
 */
package com.oblato.feed;

import android.os.Bundle;

import com.oblato.api.model.ReaderFeedParams;
import com.oblato.feeds.FeedTypes;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/**
 * Feed fragment for a reader feed
 */
public class ReaderFeedFragment extends FeedFragment {

    private static final String TAG = ReaderFeedFragment.class.getSimpleName();
    private String feedUrl;
    private ReaderFeedParams.FeedType feedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required: a missing feedType name makes valueOf throw
        // NullPointerException, and an unknown name throws IllegalArgumentException.
        feedUrl = getArguments().getString("feedUrl");
        feedType = ReaderFeedParams.FeedType.valueOf(getArguments().getString("feedType"));
        setSearchEnabled(false);
        // Marking as read is offered for every feed except those that FeedTypes.isPopular
        // recognises.
        if (!FeedTypes.isPopular(feedUrl)) {
            setMarkReadEnabled(true);
        } else {
            setMarkReadEnabled(false);
        }
    }

    @Override
    protected String requestFeed(boolean onlyUnread) throws ActivityDetachedException {
        ReaderFeedParams readerFeedParams = new ReaderFeedParams(feedType, feedUrl).setCount(pageSize);
        return getDiggApplication().getRepository().fetchReaderFeed(readerFeedParams, onlyUnread);
    }

    @Override
    protected String requestFeedUpdate(boolean onlyUnread) throws ActivityDetachedException {
        // Only the position is set here, not a count.
        ReaderFeedParams readerFeedParams = new ReaderFeedParams(feedType, feedUrl).setPosition(createPage().getPosition());

        return getDiggApplication().getRepository().fetchReaderFeed(readerFeedParams, onlyUnread);
    }

    @Override
    protected String getFeedKey() {
        return feedUrl;
    }

    @Override
    protected String getFeedLabel() {
        return "android.reader";
    }

    @Override
    protected int getAdapterType() {
        return R.layout.feed_small_list_item;
    }

    @Override
    protected CharSequence getEmptyMessage() {
        return getString(R.string.widget_empty);
    }
}
