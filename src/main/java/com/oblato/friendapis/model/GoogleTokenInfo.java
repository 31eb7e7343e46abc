/*
 * expires_in is kept as a String and must be parsed before arithmetic.
 */
package com.oblato.friendapis.model;

/**
 * The tokeninfo reply; only its lifetime in seconds is read.
 */
public class GoogleTokenInfo {
    private String expires_in;

    public String getExpiresIn() {
        return expires_in;
    }
}
