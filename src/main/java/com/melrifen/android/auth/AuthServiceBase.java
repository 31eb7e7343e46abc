package com.melrifen.android.auth;

/**
 * A base class for an {@link AuthService} implementation.
 */
public abstract class AuthServiceBase implements AuthService {

	private String name;

	/**
	 * The name is stored as given, with no check for null.
	 */
	public AuthServiceBase(String name) {
		this.name = name;
	}
}
