package com.oblato.auth;

import twitter4j.auth.AccessToken;

/** A simple container for holding the information needed from a user login. */
public class AccountCredentials {

    /**
     * These fields are set only in the constructor and have no setters, so an instance never
     * changes after creation.
     */
    private AccessToken token;
    private String screenName;
    /**
     * Holds the numeric account id as text; OAuthTokenTask builds it with String.valueOf.
     */
    private String userId;


    /**
     * A container for representing the information needed from a user login.
     *
     * @param token - the access token returned from a successful login
     * @param screenName - the user's screen name
     * @param userId - the user's id
     */
    public AccountCredentials(AccessToken token, String screenName, String userId) {
        this.token = token;
        this.screenName = screenName;
        this.userId = userId;
    }


    /**
     * Get the user's session token.
     *
     * @return the user's session token
     */
    public AccessToken getToken() {
        return token;
    }

    /**
     * Returns the user's screen name.
     *
     * @return the user's screen name
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Get the user's id.
     *
     * @return the user's id
     */
    public String getUserId() {
        return userId;
    }
}
