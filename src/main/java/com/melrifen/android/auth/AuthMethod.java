package com.melrifen.android.auth;

/**
 * Enumeration of supported authentication methods.
 */
public enum AuthMethod {
	/**
	 * OAuthUtils.login acts only on OAUTH_BROWSER; other values return without effect.
	 */
	OAUTH_BROWSER,
	OAUTH_WEBVIEW,
	XAUTH_LOGINVIEW,
}
