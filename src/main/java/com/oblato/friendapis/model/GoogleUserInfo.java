/*
 * Only name has a setter, which lets a caller replace the display name; id and email have no
 * setters.
 */
package com.oblato.friendapis.model;

/**
 * The userinfo reply: the account id, display name and email.
 */
public class GoogleUserInfo {
    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }
}
