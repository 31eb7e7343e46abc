/*
 * Dialog that asks the user to sign in, with title and message taken from its arguments. The
 * sign-in and cancel buttons are handled by separate listener classes. Those classes report back
 * through a weakly held SignInDialogCallback.
 */
package com.oblato.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.diggreader.R;

import java.lang.ref.WeakReference;

public class SignInDialogFragment extends DialogFragment {
    WeakReference<SignInDialogCallback> listenerRef;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This requires arguments to be set before the dialog is shown. A null bundle throws here.
        // A missing key leaves the title or message null.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.signin_dialog_signin_action, new SignInPositiveListener(this));
        builder.setNegativeButton(R.string.signin_dialog_cancel_action, new SignInNegativeListener(this));

        return builder.create();
    }

    public void setListener(SignInDialogCallback listener){
        // The reference is weak, so the dialog does not keep its listener alive. Until this is
        // called, listenerRef stays null, and both button listeners check for that.
        this.listenerRef = new WeakReference<SignInDialogCallback>(listener);
    }
}
