/*
 * Linked Instapaper account; User treats a null token as unlinked, so an empty instance means not
 * linked.
 */
package com.oblato.api.model;

public class InstapaperUser {
    private String token;
    private String secret;
    private String username;

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getUsername() {
        return username;
    }
}
