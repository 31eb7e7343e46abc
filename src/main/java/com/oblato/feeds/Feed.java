package com.oblato.feeds;

import android.text.TextUtils;

public class Feed {
  private String url;
  /**
   * Transient, so serializers honoring the modifier skip it; neither constructor sets it.
   */
  private transient String key;
  private String title;
  /**
   * Label defaults to an empty string rather than null; rank and index default to -1 until set.
   */
  private String label = "";
  private String icon;
  private int rank = -1;
  private int index = -1;
  private boolean enabled;
  private long lastUpdated;
  private boolean dirty;

  public Feed() {}

  /**
   * Leaves rank at -1 and enabled false.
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

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setLastUpdated(long lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  @Override
  public boolean equals(Object o) {
    Feed feed = o instanceof Feed ? (Feed) o : null;
    return feed != null && TextUtils.equals(feed.key, key) && TextUtils.equals(feed.url, url) &&
        TextUtils.equals(feed.label, label) && TextUtils.equals(feed.title, title) &&
        TextUtils.equals(feed.icon, icon) && feed.index == index;
  }
}
