/*
 * Receives the user's choice from the sign-in dialog: sign in or cancel.
 */
package com.oblato.auth;

public interface SignInDialogCallback {
    void onSignInRequested();
    void onSignInCancelled();
}
