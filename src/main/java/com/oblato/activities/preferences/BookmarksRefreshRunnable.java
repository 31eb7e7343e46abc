/*
 * Runs the activity's refreshPreferences from a Runnable, so the refresh can be handed off and run
 * later.
 */
package com.oblato.activities.preferences;

class BookmarksRefreshRunnable implements Runnable {

    final PreferencesActivityBookmarks activity;

    BookmarksRefreshRunnable(PreferencesActivityBookmarks activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPreferences();
    }
}
