// Stand-in for the Facebook SDK's LoginResult (sign-in service, not served): the outcome of a
// sign-in, holding the token it granted.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * Holds the token, but unlike the SDK's class it offers no getAccessToken.
     */
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
