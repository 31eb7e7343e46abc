package com.melrifen.android.auth;

/**
 * Exception thrown in case of an error during authentication.
 */
public class AuthException extends Exception {

	public AuthException() {
		super();
	}

	/**
	 * Wraps reflection failures raised while instantiating a service factory.
	 */
	public AuthException(Throwable throwable) {
		super(throwable);
	}
}
