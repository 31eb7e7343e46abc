package com.melrifen.android.auth;

/**
 * Represents an authentication service between an application and a particular social server.
 */
public interface AuthService {
}
