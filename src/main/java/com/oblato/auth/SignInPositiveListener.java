/*
 * Sign-in button handler that opens PreferencesActivity for a result from the dialog's host
 * activity, then notifies the dialog's listener.
 */
package com.oblato.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.oblato.activities.preferences.PreferencesActivity;

class SignInPositiveListener implements android.content.DialogInterface.OnClickListener {
    final SignInDialogFragment fragment;

    SignInPositiveListener(SignInDialogFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the fragment is not attached, getActivity() would be null. The click is then
        // ignored and the listener is not notified either.
        if (fragment.isAdded()) {
            // The host activity must be an AppCompatActivity, or this cast throws.
            android.support.v7.app.AppCompatActivity activity  = (android.support.v7.app.AppCompatActivity) fragment.getActivity();

            Intent intent = new Intent(activity, PreferencesActivity.class);
            // The result comes back to the host activity's onActivityResult with request code
            // 10619. The boolean extra is read under this exact key, so any change here must match
            // the reader.
            intent.putExtra("456789rcgiujkxbmdiy6789", true);
            activity.startActivityForResult(intent, 10619);

            if (fragment.listenerRef != null) {
                SignInDialogCallback listener = fragment.listenerRef.get();

                if (listener != null) {
                    // The listener is told after the activity start has been requested, not after
                    // the user signs in.
                    listener.onSignInRequested();
                }
            }
        }
    }
}
