/*
 * The name field is package-private, so User reads it directly without a getter.
 */
package com.oblato.api.model;

/**
 * The linked account; User.getName(AuthServices) shows its name.
 */
public class FacebookUser {
    String name;
}
