/*
 * Wraps a PocketApi client as an OAuth service under the name passed to the superclass.
 * getRequestToken gets a request token, getAuthorizationUrl builds the page where the user
 * approves it, and getLoginData trades the approved token for login data. Each method delegates to
 * api and rethrows any ApiException as an AuthException.
 */
package com.oblato.auth2;

import com.oblato.friendapis.ApiException;
import com.oblato.friendapis.PocketApi;
import com.oblato.friendapis.model.PocketAccessToken;
import com.melrifen.android.auth.AuthException;
import com.melrifen.android.auth.AuthServiceBase;
import com.melrifen.android.auth.OAuthService;

/**
 * Adapts PocketApi to the auth framework. Each step turns an ApiException into an
 * AuthException, so callers only handle AuthException.
 */
public class PocketAuthProvider extends AuthServiceBase implements OAuthService {

    private PocketApi api;

    public PocketAuthProvider(PocketApi api) {
        super("Pocket");
        this.api = api;
    }

    @Override
    public String getRequestToken(String redir) throws AuthException {
        try {
            return api.requestToken(redir);
        } catch (ApiException e) {
            throw new AuthException(e);
        }
    }

    @Override
    public String getAuthorizationUrl(String requestToken, String redir) throws AuthException {
        try {
            return api.getAuthorizationUrl(requestToken, redir);
        } catch (ApiException e) {
            throw new AuthException(e);
        }
    }

    @Override
    public String[] getLoginData(String requestToken) throws AuthException {
        try {
            PocketAccessToken t = api.exchangeCodeForToken(requestToken);
            // Returns two elements: index 0 is the access token and index 1 is the username.
            return new String[]{t.getAccessToken(), t.getUsername()};
        } catch (ApiException e) {
            throw new AuthException(e);
        }
    }

}
