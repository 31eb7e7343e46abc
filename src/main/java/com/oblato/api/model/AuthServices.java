/*
 * Services a user can link; User maps each constant to its account object.
 */
package com.oblato.api.model;

public enum AuthServices {
    GOOGLE, FACEBOOK, TWITTER, INSTAPAPER, READABILITY, POCKET
}
