/*
 * A feed the user follows or may follow: its links, display data, unread count, visibility and the
 * folders that list it. Only title, icon, feed URL and hidden can be changed through setters.
 */
package com.oblato.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A subscribed (or discoverable) feed. subscription_id is the feed's 32-character id.
 */
public class Subscription implements Serializable {
    private String subscription_id;
    private String feed_url;
    private String html_url;
    private String title;
    private String icon;
    private int unread;
    private boolean hidden;
    private String view;
    /**
     * Folders that hold this feed, each known only by its label; null when not set.
     */
    private List<Folder> folders;

    public String getSubscriptionId() {
        return subscription_id;
    }

    public String getFeedUrl() {
        return feed_url;
    }

    public void setFeedUrl(String feedUrl) {
        this.feed_url = feedUrl;
    }

    public String getHtmlUrl() {
        return html_url;
    }

    /**
     * Gives an empty string for a missing title, so it can be sorted or shown without a null
     * check.
     */
    public String getTitle() {
        return title != null ? title : "";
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

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getView() {
        return view;
    }

    public List<Folder> getFolders() {
        return folders;
    }
}
