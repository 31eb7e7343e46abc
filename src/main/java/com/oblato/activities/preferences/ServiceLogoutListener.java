/*
 * Dialog listener bound to one account. On any click it records an analytics removal event for
 * that account's service type and then resets the account.
 */
package com.oblato.activities.preferences;

import android.content.DialogInterface;
import com.oblato.auth2.Option;
import com.oblato.auth2.ServiceType;

class ServiceLogoutListener implements DialogInterface.OnClickListener {

    final PreferencesActivityBookmarks activity;
    final Option account;

    ServiceLogoutListener(PreferencesActivityBookmarks activity, Option account) {
        this.activity = activity;
        this.account = account;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (account.getType() == ServiceType.INSTAPAPER) {
            activity.getDiggApplication().getAnalytics().getEvents().trackInstapaperRemoved();
        } else if (account.getType() == ServiceType.POCKET) {
            activity.getDiggApplication().getAnalytics().getEvents().trackPocketRemoved();
        } else {
            activity.getDiggApplication().getAnalytics().getEvents().trackReadabilityRemoved();
        }
        // Runs after the event is tracked, whichever branch was taken.
        account.reset();
    }
}
