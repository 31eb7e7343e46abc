/*
 * Both values are Strings, so expiresIn must be parsed before doing arithmetic with it.
 * refreshToken has a getter but no setter and no constructor argument.
 */
package com.oblato.friendapis.model;

/**
 * A Google access token with its lifetime in seconds; no refresh token is set on this path.
 */
public class GoogleAccessToken {
    private String accessToken;
    private String expiresIn;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
