package com.melrifen.android.auth;

/**
 * Interface to create an {@link AuthService}. This factory interface is required in particular as
 * a way to instantiate the {@link AuthService} of an application in a generic way.
 */
public interface AuthServiceFactory {

	/**
	 * The name also keys the saved login state and forms the callback URI host.
	 */
	AuthService createService(String name);

}
