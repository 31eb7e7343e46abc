package com.oblato.activities.preferences;

import android.content.DialogInterface;

import com.oblato.api.model.AuthServices;

/*
 * Disconnect clicker 
 */
class AuthServiceClickListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;
    final boolean signOutCompletely;
    final AuthServices service;

    AuthServiceClickListener(PreferencesActivity activity, boolean signOutCompletely, AuthServices service) {
        this.activity = activity;
        this.signOutCompletely = signOutCompletely;
        this.service = service;
    }

    /**
     * When signOutCompletely is true, the whole account signs out and service is ignored. Otherwise
     * only that service is unlinked.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (signOutCompletely) {
            activity.signOut();
        } else {
            activity.unlinkService(service);
        }

    }
}
