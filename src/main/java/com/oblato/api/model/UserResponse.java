/*
 * Envelope whose data carries the User with linked accounts and preferences.
 */
package com.oblato.api.model;

public class UserResponse extends DiggResponse {
    private User data;

    public User getData() {
        return data;
    }
}
