/*
 * Cancel-button handler that tells the dialog's listener the user declined.
 */
package com.oblato.auth;

import android.content.DialogInterface;

class SignInNegativeListener implements DialogInterface.OnClickListener {
    final SignInDialogFragment fragment;

    SignInNegativeListener(SignInDialogFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener may never have been set, or may already have been collected. Either way the
        // click does nothing.
        if (fragment.listenerRef != null) {
            SignInDialogCallback listener = fragment.listenerRef.get();
            if (listener != null) {
                listener.onSignInCancelled();
            }
        }
    }
}
