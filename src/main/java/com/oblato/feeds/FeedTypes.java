/*
 * Defines five built-in feeds, each with a fixed URL constant, a display title, a drawable icon
 * string and an index from 0 to 4. Class initialization also builds lookup maps keyed by URL and
 * by title. The static predicates classify a feed URL string. Some match the constant exactly,
 * some match a file-name suffix, and some accept either. Every predicate throws
 * NullPointerException on a null argument.
 */
package com.oblato.feeds;

import android.annotation.SuppressLint;

import com.diggreader.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FeedTypes {
  public static final String TOP_FEED = "oblato.com/top";
  public static final String ALL_FEED = "oblato.com/all";
  public static final String POPULAR_FEED = "oblato.com/popular";
  public static final String SAVED_FEED = "oblato.com/saved";
  public static final String DIGGS_FEED = "oblato.com/diggs";

  public static final Feed top =
      new Feed(TOP_FEED, "Top Stories", "drawable://" + R.drawable.drawer_top, 0);
  public static final Feed all = new Feed(ALL_FEED, "All", "drawable://" + R.drawable.drawer_all, 1);
  public static final Feed popular = new Feed(POPULAR_FEED, "Popular", "drawable://" + R.drawable.drawer_popular, 2);
  public static final Feed diggs = new Feed(DIGGS_FEED, "Diggs", "drawable://" + R.drawable.drawer_diggs, 3);
  public static final Feed saved = new Feed(SAVED_FEED, "Saved", "drawable://" + R.drawable.drawer_saved, 4);
  /**
   * The array order (top, diggs, saved, all, popular) differs from the index order given to the
   * constructors. For example, diggs has index 3 but sits second here.
   */
  public static final Feed[] allFeeds = new Feed[] {top, diggs, saved, all, popular};
  public static final Feed[] primaryFeeds = new Feed[] {top, diggs, saved};
  public static final Map<String, Feed> feedsByUrl = new HashMap<String, Feed>();
  public static final Map<String, Feed> feedsByTitle = new HashMap<String, Feed>();

  static {
    // Runs once when the class is initialized. If two feeds shared a URL or title, the later one
    // in allFeeds would replace the earlier in the map.
    for (Feed feed : allFeeds) {
      feedsByUrl.put(feed.getUrl(), feed);
      feedsByTitle.put(feed.getTitle(), feed);
    }
  }

  public static boolean isTop(String feed) {
    return feed.equals(TOP_FEED);
  }

  public static boolean isSaved(String feed) {
    // Accepts either the exact SAVED_FEED constant or any URL ending in "/saved.rss".
    return feed.equals(SAVED_FEED) || feed.endsWith("/saved.rss");
  }

  public static boolean isDiggs(String feed) {
    return feed.equals(DIGGS_FEED) || feed.endsWith("/diggs.rss");
  }

  public static boolean isAllOrPopular(String feed) {
    return FeedTypes.isAll(feed) || FeedTypes.isPopular(feed);
  }

  /**
   * Only the suffix is checked. A URL counts as popular when it ends in "/popular.rss" and not
   * otherwise.
   */
  public static boolean isPopular(String feedUrl) {
    return feedUrl.endsWith("/popular.rss");
  }

  public static boolean isAll(String feedUrl) {
    return feedUrl.endsWith("/all.rss");
  }
}
