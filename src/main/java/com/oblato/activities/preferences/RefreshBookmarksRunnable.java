/*
 * Redraws the bookmark service rows: summaries are cleared first and then filled from the
 * signed-in user when signedIn is true, or from locally stored values otherwise.
 */
package com.oblato.activities.preferences;

class RefreshBookmarksRunnable implements Runnable {

  final PreferencesActivityBookmarks activity;

  RefreshBookmarksRunnable(PreferencesActivityBookmarks activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.resetServiceSummaries();
    
    if (activity.signedIn) {
      activity.updateAccountSummaries();
    } else {
      activity.restoreServiceSummaries();
    }
  }

}
