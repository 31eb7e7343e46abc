/*
 * Turns user actions into named analytics events and hands them to the Analytics tracker. Methods
 * without details call tagEvent, which passes null attributes. Methods with details build a new
 * string map and call tagEventWithAttributes, which logs the event name and forwards the name and
 * map to Localytics. No state is kept beyond the tracker reference, so the methods can be called
 * in any order.
 */
package com.oblato.analytics;

import java.util.HashMap;

/**
 * A class to wrap analytics tracking to provide cleaner access to tracking of specific events
 * throughout the app.
 */
public class AnalyticsEvents {

    /*package*/ Analytics tracker;

    /**
     * The tracker is not null-checked here, so a null tracker only fails later, when a track
     * method dereferences it.
     */
    public AnalyticsEvents(Analytics tracker) {
        this.tracker = tracker;
    }

    public void trackInstapaperAttached() {
        tracker.tagEvent("Attached Instapaper Account");
    }

    public void trackInstapaperRemoved() {
        tracker.tagEvent("Removed Instapaper Account");
    }

    public void trackPocketAttached() {
        tracker.tagEvent("Attached Pocket Account");
    }

    public void trackPocketRemoved() {
        tracker.tagEvent("Removed Pocket Account");
    }

    public void trackReadabilityAttached() {
        tracker.tagEvent("Attached Readability Account");
    }

    public void trackReadabilityRemoved() {
        tracker.tagEvent("Removed Readability Account");
    }

    public void trackStoriesSearched() {
        tracker.tagEvent("Searched Stories");
    }

    /**
     * A fresh map is built on each call, so attributes from one event never carry over into
     * another.
     */
    public void trackFeedMarkedRead(String feedName) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("feed", feedName);

        tracker.tagEventWithAttributes("Marked Feed As Read", attributes);
    }

    public void trackFolderMarkedRead(String folderName) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("folder", folderName);

        tracker.tagEventWithAttributes("Marked Folder As Read", attributes);
    }

    /**
     * The feed is recorded under the "publisher" key, the same key the story events use.
     */
    public void trackFeedAdded(String publisherName) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("publisher", publisherName);

        tracker.tagEventWithAttributes("Added Feed", attributes);
    }

    /**
     * Sends four attributes. The story title goes under "source", the folder name under "stream",
     * and "app" is fixed to "digg_android". For example, ("T", "P", "F") yields publisher=P,
     * stream=F, source=T, app=digg_android.
     */
    public void trackStoryRead(String storyTitle, String publisherTitle, String folderName) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("publisher", publisherTitle);
        attributes.put("stream", folderName);
        attributes.put("source", storyTitle);
        attributes.put("app", "digg_android");

        if(folderName != null) {
            attributes.put("stream", folderName);
        }

        tracker.tagEventWithAttributes("Read Story", attributes);
    }

    /**
     * Uses the same keys as trackStoryRead except "stream", which it leaves out; trackStorySaved
     * below uses the same three keys.
     */
    public void trackStoryDugg(String storyTitle, String publisherTitle) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("publisher", publisherTitle);
        attributes.put("source", storyTitle);
        attributes.put("app", "digg_android");

        tracker.tagEventWithAttributes("Dugg Story", attributes);
    }

    public void trackStorySaved(String storyTitle, String publisherTitle) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("publisher", publisherTitle);
        attributes.put("source", storyTitle);
        attributes.put("app", "digg_android");

        tracker.tagEventWithAttributes("Saved Story", attributes);
    }

    public void trackTopStoriesViewed() {
        tracker.tagEvent("Viewed Top Stories");
    }

    public void trackReaderAllViewed() {
        tracker.tagEvent("Viewed Reader All Feed");
    }

    public void trackReaderDiggsViewed() {
        tracker.tagEvent("Viewed Reader Diggs Feed");
    }

    public void trackReaderSavedViewed() {
        tracker.tagEvent("Viewed Reader Saved Feed");
    }

    /**
     * Uses the "feed" key, the same one trackFeedMarkedRead uses, so both events can be grouped by
     * feed.
     */
    public void trackReaderFeedViewed(String publisherTitle) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("feed", publisherTitle);

        tracker.tagEventWithAttributes("Viewed Reader Feed", attributes);
    }

    /**
     * Uses the "folder" key, the same one trackFolderMarkedRead uses.
     */
    public void trackReaderFolderViewed(String folderName) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("folder", folderName);

        tracker.tagEventWithAttributes("Viewed Reader Folder", attributes);
    }

    public void trackNewFeedSearched() {
        tracker.tagEvent("Searched for New Feed");
    }

    public void trackSearchViewed() {
        tracker.tagEvent("Viewed Search");
    }
}
