/*
 * Adds SharedPreferences persistence to an OAuth 2 Credential. At construction it loads saved
 * token fields and subclass data, and after every token response it writes them back. Subclasses
 * supply the grant through createTokenRequest and their extra fields through the save, restore and
 * clear hooks. isAppAuth picks separate key prefixes for app and user credentials, so both can
 * share one preferences file.
 */
package com.oblato.api.auth;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;

import java.io.IOException;

/**
 * Base authorization credential that handles automatic persistence to the
 * apps' settings.
 */
public abstract class PersistentCredential extends Credential {

    private CredentialPrefs credentialStore;
    private String storeKey;

    public PersistentCredential(final Credential.Builder builder,
            final SharedPreferences preferences) {
        super(builder);
        credentialStore = new CredentialPrefs(preferences);
        // Called from the constructor before subclass fields are set, so the answer must not
        // depend on subclass state; both subclasses return a constant.
        storeKey = isAppAuth() ? "bxkqjkxojcg" : "otehunotubo";
        try {
            credentialStore.load(storeKey, this);
            restore(storeKey, credentialStore.getPreferences());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void fetchTokenIfMissing() throws IOException {
        // Only a null token triggers a request; an expired one is left to Credential's own refresh
        // path.
        if (getAccessToken() == null) {
            TokenResponse tokenResponse = createTokenRequest().execute();
            setFromTokenResponse(tokenResponse);
        }
    }

    @Override
    public Credential setFromTokenResponse(TokenResponse response) {
        // Credential's refresh also passes through this method, so refreshed tokens are stored
        // too.
        final Credential credential = super.setFromTokenResponse(response);
        try {
            credentialStore.store(storeKey, credential);
            save(storeKey, credentialStore.getPreferences());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return credential;
    }

    protected void save(String key, SharedPreferences preferences) {
    }
    
    protected void restore(String key, SharedPreferences preferences) {
    }
    
    protected void clear(String key, SharedPreferences preferences) {
    }
    
    public static boolean hasStoredCredential(SharedPreferences preferences) {
        // Checks only the user-credential prefix, so it reports a stored user sign-in, not an app
        // token.
        return CredentialPrefs.hasCredential("otehunotubo", preferences);
    }

    protected abstract TokenRequest createTokenRequest();

    /**
     * Note that this is semantic, not just a flag that could be changed; it is
     * baked into the pref keys.
     */
    public abstract boolean isAppAuth();

    public void signOut() {
        // Removes the token keys first, then the subclass keys; the in-memory token fields are
        // left untouched.
        credentialStore.delete(storeKey, this);
        clear(storeKey, credentialStore.getPreferences());
    }
}
