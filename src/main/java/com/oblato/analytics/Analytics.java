package com.oblato.analytics;

import android.util.Log;

import com.oblato.DiggApplication;
import com.localytics.android.Localytics;

import java.util.Map;

/**
 * Every event goes to Localytics and is also logged under the DiggAnalytics tag.
 */
public class Analytics {

    private DiggApplication app;

    private AnalyticsEvents events;
    private AnalyticsHolder holder;


    public Analytics(DiggApplication app) {
        this.app = app;

        // Setup / Initialize the events and screens handlers.
        events = new AnalyticsEvents(this);
        // Both helpers keep a reference back to this instance.
        holder = new AnalyticsHolder(this);
    }

    /**
     * activityResumed and activityPaused do nothing here: sessions follow the activity
     * lifecycle callbacks that DiggApplication registers.
     */
    public void activityResumed() {
    }

    public void activityPaused() {
    }

    /**
     * Retrieves the <code>AnalyticsEvents</code> instance.
     *
     * @return <code>AnalyticsEvents</code>
     */
    public AnalyticsEvents getEvents() {
        return events;
    }


    public void tagEvent(String event) {
        // Events without attributes pass null as the attribute map.
        tagEventWithAttributes(event, null);
    }

    public void tagEventWithAttributes(String event, Map<String, String> attributes) {
        // Only the event name is logged, not its attributes.
        Log.d("DiggAnalytics", "Tagging event " + event);
        Localytics.tagEvent(event, attributes);
    }

}
