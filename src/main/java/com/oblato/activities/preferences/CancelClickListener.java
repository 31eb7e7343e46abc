/*
 * Dialog button listener that cancels its dialog on any click, whatever button index is passed in.
 */
package com.oblato.activities.preferences;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final PreferencesActivityBookmarks activity;
    
    CancelClickListener(PreferencesActivityBookmarks activity) {
        this.activity = activity;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
