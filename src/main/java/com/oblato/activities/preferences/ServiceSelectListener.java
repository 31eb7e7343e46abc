/*
 * Dialog listener bound to one service type. Any button click starts that service's login through
 * the activity's submitLogin, and the button index is ignored.
 */
package com.oblato.activities.preferences;

import android.content.DialogInterface;
import com.oblato.auth2.ServiceType;

class ServiceSelectListener implements DialogInterface.OnClickListener {

    final PreferencesActivityBookmarks activity;
    final ServiceType service;

    ServiceSelectListener(PreferencesActivityBookmarks activity, ServiceType service) {
        this.activity = activity;
        this.service = service;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.submitLogin(service);
    }
}
