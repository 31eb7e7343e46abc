/*
 * Read-only record: it has no setters and no constructor that sets the domain, title, feed URL or
 * site URL.
 */
package com.oblato.api.model;

/**
 * A source found by subscription/fetch.
 */
public class FeedDefinition {
    private String feed_domain;
    private String title;
    private String feed_url;
    private String html_url;

    public String getFeedDomain() {
        return feed_domain;
    }

    public String getTitle() {
        return title;
    }

    public String getFeedUrl() {
        return feed_url;
    }

    public String getHtmlUrl() {
        return html_url;
    }
}
