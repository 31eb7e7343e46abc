/*
 * Name is package-private; User.getName reads it without a getter.
 */
package com.oblato.api.model;

/**
 * The linked account; User.getName(AuthServices) shows its name.
 */
public class GoogleUser {
    String name;
}
