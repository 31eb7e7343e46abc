/*
 * Wraps the account activity's refreshState so that it can be posted or run as a Runnable.
 */
package com.oblato.activities.preferences;

class RefreshAccountRunnable implements Runnable {

    final PreferencesActivityAccount activity;

    RefreshAccountRunnable(PreferencesActivityAccount activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshState();
    }
}
