/*
 * App-level credential that obtains tokens through the OAuth 2 client credentials grant with three
 * fixed scopes. PersistentCredential stores its tokens under the app-auth key, and a refresh
 * simply repeats the grant.
 */
package com.oblato.api.auth;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.ClientCredentialsTokenRequest;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

public class ClientCredentials extends PersistentCredential {
    private static final Collection<String> SCOPES = new Vector<String>(3);

    public ClientCredentials(final Credential.Builder builder,
            final SharedPreferences preferences) {
        super(builder, preferences);
        // SCOPES is static and shared, so only the first instance fills it; later instances find
        // it non-empty and add nothing.
        if (SCOPES.size() == 0) {
            SCOPES.add("news.readonly");
            SCOPES.add("reader/browse");
            SCOPES.add("analytics");
        }
    }

    @Override
    protected TokenRequest createTokenRequest() {
        return new ClientCredentialsTokenRequest(getTransport(),
                getJsonFactory(), new GenericUrl(getTokenServerEncodedUrl()))
                .setClientAuthentication(getClientAuthentication()).setScopes(
                        SCOPES);
    }

    @Override
    public boolean isAppAuth() {
        return true;
    }

    @Override
    protected TokenResponse executeRefreshToken() throws IOException {
        // No refresh token is used; a new client credentials request supplies a fresh access token
        // instead.
        return createTokenRequest().execute();
    }
}
