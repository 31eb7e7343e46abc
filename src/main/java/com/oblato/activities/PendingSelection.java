/*
 * Plain holder pairing a Feed with a FeedFragment, with no methods of its own.
 */
package com.oblato.activities;

import com.oblato.feed.FeedFragment;
import com.oblato.feeds.Feed;

final class PendingSelection
{
    Feed     feed;
    FeedFragment fragment;
}
