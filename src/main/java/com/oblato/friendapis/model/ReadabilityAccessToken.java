/*
 * Holds an access token with its secret, both set only through the constructor and read through
 * the getters. No setter exists, so the pair stays as constructed.
 */
package com.oblato.friendapis.model;

/**
 * The OAuth token pair that xAuth hands back for a username and password.
 */
public class ReadabilityAccessToken {
    private String accessToken;
    private String tokenSecret;

    public ReadabilityAccessToken(String accessToken, String tokenSecret) {
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
