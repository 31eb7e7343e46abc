package com.melrifen.android.auth;

/**
 * Represents a service object to perform an OAuth login.
 */
public interface OAuthService extends AuthService {

	/**
	 * Gets the request token.
	 * 
	 * @param callbackUri
	 * @return String
	 * @throws AuthException
	 */
	public String getRequestToken(String callbackUri) throws AuthException;

	/**
	 * Gets the authorization URL.
	 * 
	 * @param requestToken
	 * @param callbackUri
	 * @return String
	 * @throws AuthException
	 */
	public String getAuthorizationUrl(String requestToken, String callbackUri)
			throws AuthException;

	/**
	 * Gets the login data for the request token obtained at the start of the login.
	 * 
	 * @param requestToken
	 * @return String[]
	 * @throws AuthException
	 */
	public String[] getLoginData(String requestToken) throws AuthException;
}
