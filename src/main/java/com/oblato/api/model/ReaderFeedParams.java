/*
 * Built with a type and a source, then optionally chained through setCount and setPosition, which
 * both return this. fullText and sortBy have no setters, so they stay false and null.
 */
package com.oblato.api.model;

/**
 * What DiggApiClient.readerFeed asks for: the kind of stream, its source (feed url, folder or
 * tag) and the paging. Not sent as JSON.
 */
public class ReaderFeedParams {
    public enum FeedType {
        URL, SAVED, DIGGS, FOLDER, TAG
    }

    private FeedType feedType;
    private String feedSource;
    private String position;
    private boolean fullText;
    /**
     * Defaults to 20 when setCount is never called.
     */
    private int count = 20;
    private String sortBy;

    public ReaderFeedParams(FeedType feedType, String feedSource) {
        this.feedType = feedType;
        this.feedSource = feedSource;
    }

    /**
     * Returns this so calls chain, e.g. new ReaderFeedParams(FeedType.FOLDER,
     * name).setCount(50).setPosition(next).
     */
    public ReaderFeedParams setCount(int count) {
        this.count = count;
        return this;
    }

    public ReaderFeedParams setPosition(String position) {
        this.position = position;
        return this;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public String getFeedSource() {
        return feedSource;
    }

    public String getPosition() {
        return position;
    }

    public boolean isFullText() {
        return fullText;
    }

    public int getCount() {
        return count;
    }

    public String getSortBy() {
        return sortBy;
    }
}
