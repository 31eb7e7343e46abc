/*
 * Holds the Google access token and user info produced by one successful fetch, so the sign-in
 * task can hand both to the repository.
 */
package com.oblato.auth;

import com.oblato.friendapis.model.GoogleAccessToken;
import com.oblato.friendapis.model.GoogleUserInfo;

public class GoogleAuthResult {
    private GoogleAccessToken token;
    private GoogleUserInfo userInfo;

    public GoogleAuthResult(GoogleAccessToken token, GoogleUserInfo userInfo) {

        this.token = token;
        this.userInfo = userInfo;
    }

    public GoogleAccessToken getToken() {
        return token;
    }

    public GoogleUserInfo getUserInfo() {
        return userInfo;
    }
}
