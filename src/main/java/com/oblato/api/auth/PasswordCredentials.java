/*
 * User credential that obtains tokens with the OAuth 2 resource owner password grant. It sends the
 * username, the password and an extra login_type field, with the single "global" scope.
 * setCredentials supplies these values before a token is requested. After each token response the
 * login type and username are written to preferences, and at construction they are read back
 * together with a stored password.
 */
package com.oblato.api.auth;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;

import java.util.Collection;
import java.util.Vector;

public class PasswordCredentials extends PersistentCredential {
    private static final Collection<String> SCOPES = new Vector<String>(1);

    private String loginType;
    private String username;
    private String password;

    public PasswordCredentials(final Credential.Builder builder,
            final SharedPreferences preferences) {
        super(builder, preferences);
        // Same shared static list as in ClientCredentials: only the first instance adds "global".
        if (SCOPES.size() == 0) {
            SCOPES.add("global");
        }
    }

    /**
     * Stores the values used for performing a password sign in.
     */
    public void setCredentials(String loginType, String username,
            String password) {
        this.loginType = loginType;
        this.username = username;
        this.password = password;
    }

    @Override
    protected TokenRequest createTokenRequest() {
        // Reads the fields at call time, so it uses whichever came last, setCredentials or the
        // values read back at construction.
        return new PasswordTokenRequest(getTransport(), getJsonFactory(),
                new GenericUrl(getTokenServerEncodedUrl()), username, password)
                .setClientAuthentication(getClientAuthentication()).set(
                        "login_type", loginType).setScopes(SCOPES);
    }

    @Override
    public boolean isAppAuth() {
        return false;
    }

    @Override
    protected void save(String key, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Null fields are not written, so a value saved earlier stays in place.
        if (loginType != null) {
            editor.putString(key + "PV9Gkv2gFZnwtn", loginType);
        }
        if (username != null) {
            editor.putString(key + "vJUe61cmet6VwC", username);
        }
        editor.commit();
    }

    @Override
    protected void restore(String key, SharedPreferences preferences) {
        loginType = preferences.getString(key + "PV9Gkv2gFZnwtn", null);
        username = preferences.getString(key + "vJUe61cmet6VwC", null);
        password = preferences.getString(key + "REJstXu8x997RF", null);
    }

    @Override
    protected void clear(String key, SharedPreferences preferences) {
        // Removes the three extra keys in one commit; CredentialPrefs.delete removes the token
        // keys separately.
        preferences.edit().remove(key + "PV9Gkv2gFZnwtn").remove(
                key + "vJUe61cmet6VwC").remove(key + "REJstXu8x997RF").commit();
    }
}
