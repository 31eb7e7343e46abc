/*
 * Serializable pair holding an access token and a username. toString joins the two with a "|"
 * separator.
 */
package com.oblato.friendapis.model;

import java.io.Serializable;

public class PocketAccessToken implements Serializable {
    private static final long serialVersionUID = 1L;

	private String access_token;
    private String username;

    public PocketAccessToken() {
    }

    public PocketAccessToken(String accessToken, String username) {
        this.access_token = accessToken;
        this.username = username;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // For example, token "abc" and user "bob" give "abc|bob". A null part prints as "null".
        return getAccessToken()+"|"+getUsername();
    }
}
