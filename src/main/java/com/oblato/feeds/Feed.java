/*
 * Plain data holder for one feed or folder entry: URL, title, icon string, label, unread count,
 * position index, folder flag, last-update time and hidden flag. Java serialization skips the key
 * field. Equality is by content: key, URL, label, title, icon and index. Unread, folder,
 * lastUpdated and hidden do not affect it.
 */
package com.oblato.feeds;

import android.text.TextUtils;

public class Feed {
  private String url;
  /**
   * Marked transient, so a serialized Feed comes back with key null. Two such copies compare equal
   * on key because TextUtils.equals treats two nulls as equal.
   */
  private transient String key;
  private String title;
  /**
   * Label defaults to an empty string rather than null; unread and index default to -1 until set.
   */
  private String label = "";
  private String icon;
  private int unread = -1;
  private int index = -1;
  private boolean folder;
  private long lastUpdated;
  private boolean hidden;

  public Feed() {}

  /**
   * Leaves unread at -1 and folder false.
   */
  public Feed(String url, String title, String icon, int index) {
    this.url = url;
    this.title = title;
    this.icon = icon;
    this.index = index;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public int getUnread() {
    return unread;
  }

  public void setUnread(int unread) {
    this.unread = unread;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isFolder() {
    return folder;
  }

  public void setFolder(boolean folder) {
    this.folder = folder;
  }

  public void setLastUpdated(long lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  @Override
  public boolean equals(Object o) {
    // A null or non-Feed argument becomes null here, so equals returns false for it.
    Feed feed = o instanceof Feed ? (Feed) o : null;
    // TextUtils.equals is null-aware, so a null field on both sides counts as a match. A null on
    // one side only counts as a mismatch.
    return feed != null && TextUtils.equals(feed.key, key) && TextUtils.equals(feed.url, url) &&
        TextUtils.equals(feed.label, label) && TextUtils.equals(feed.title, title) &&
        TextUtils.equals(feed.icon, icon) && feed.index == index;
  }
}
