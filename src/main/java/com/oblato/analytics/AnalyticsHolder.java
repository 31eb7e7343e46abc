package com.oblato.analytics;

/**
 * Holds a reference to the analytics tracker.
 */
public class AnalyticsHolder {

    /*package*/ Analytics analytics;

    /**
     * Only stores the tracker; package code reads the field directly.
     */
    public AnalyticsHolder(Analytics tracker) {
        this.analytics = tracker;
    }
}
