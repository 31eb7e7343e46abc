package com.oblato.auth;

/** A simple callback interface for view objects wishing to be notified of login events. */
public interface LoginCallback {

    /**
     * Callback for signifying the result of an authentication attempt.
     * @param result indicates whether authentication succeeded ( TRUE ) or not ( FALSE )
     */
    void onResult(Boolean result);
}
