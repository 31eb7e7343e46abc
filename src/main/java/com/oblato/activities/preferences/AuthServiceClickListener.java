package com.oblato.activities.preferences;

import android.content.DialogInterface;

import com.oblato.api.model.AuthServices;

/*
 * Disconnect clicker 
 */
class AuthServiceClickListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;
    final boolean disconnect;
    final AuthServices service;

    AuthServiceClickListener(PreferencesActivity activity, boolean disconnect, AuthServices service) {
        this.activity = activity;
        this.disconnect = disconnect;
        this.service = service;
    }

    /**
     * When disconnect is true, the whole account signs out and service is ignored. Otherwise only
     * that service is unlinked.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (disconnect) {
            activity.signOut();
        } else {
            activity.unlinkService(service);
        }

    }
}
