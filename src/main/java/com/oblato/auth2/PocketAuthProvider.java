package com.oblato.auth2;

import com.oblato.friendapis.FriendApiException;
import com.oblato.friendapis.PocketApi;
import com.oblato.friendapis.model.PocketAccessToken;
import com.melrifen.android.auth.AuthException;
import com.melrifen.android.auth.AuthService;
import com.melrifen.android.auth.TokenAuthenticator;

/**
 * Adapts PocketApi to the auth framework. Each step turns a FriendApiException into an
 * AuthException, so callers only handle AuthException.
 */
public class PocketAuthProvider extends AuthService implements TokenAuthenticator {

    private PocketApi api;

    public PocketAuthProvider(PocketApi api) {
        super("Pocket");
        this.api = api;
    }

    @Override
    public String getRequestToken(String redir) throws AuthException {
        try {
            return api.requestToken(redir);
        } catch (FriendApiException e) {
            throw new AuthException();
        }
    }

    @Override
    public String getAuthorizationUrl(String redir, String token) throws AuthException {
        try {
            return api.getAuthorizationUrl(redir, token);
        } catch (FriendApiException e) {
            throw new AuthException(e);
        }
    }

    @Override
    public String[] getLoginData(String token) throws AuthException {
        try {
            // The returned array is positional: the access token at index 0 and the username at
            // index 1.
            PocketAccessToken t = api.exchangeCodeForToken(token);
            return new String[]{t.getAccessToken(), t.getUsername()};
        } catch (FriendApiException e) {
            throw new AuthException(e);
        }
    }

}
