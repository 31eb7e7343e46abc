/*
 * Callback that receives the token after a Facebook back-end sign-in, or null if it failed.
 */
package com.oblato.auth;

public interface FacebookAuthCallback {
    public void onAuthenticated(String accessToken);
}
