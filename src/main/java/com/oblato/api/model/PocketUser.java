/*
 * Linked Pocket account; a null token makes User report Pocket as unlinked.
 */
package com.oblato.api.model;

public class PocketUser {
    private String token;
    private String username;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
