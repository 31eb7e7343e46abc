// Stand-in for the Localytics analytics service's Localytics class (analytics service, not served):
// it accepts the events the app tags and only logs them.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics {

    private Localytics() {
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.d("Localytics", "tagEvent " + event + (attributes == null ? "" : " " + attributes));
    }
}
