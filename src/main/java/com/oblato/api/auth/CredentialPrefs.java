/*
 * Stores OAuth token fields in SharedPreferences, each under a key made of the given user id
 * followed by a fixed suffix. load copies the access token, expiry and refresh token into a
 * Credential, store writes them back in one commit, and delete removes them. hasCredential tests
 * only the access-token key.
 */
package com.oblato.api.auth;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

import java.io.IOException;

public class CredentialPrefs implements CredentialStore {
    private SharedPreferences preferences;

    public CredentialPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean load(String userId, Credential credential) throws IOException {
        // Absent values load as null and load still returns true, so the result cannot tell an
        // empty store from a filled one.
        credential.setAccessToken(preferences.getString(userId
                + "bmqjkxjqhxeodiocregkdtqhjxxuacngo", null));
        // Expiry is set only when it was stored, because getLong needs a default and 0 would mark
        // the token as long expired.
        if (preferences.contains(userId + "jqmbkxethxigcpdyf034857ygprcideonjb")) {
            credential.setExpirationTimeMilliseconds(preferences.getLong(userId
                    + "jqmbkxethxigcpdyf034857ygprcideonjb", 0L));
        }
        credential.setRefreshToken(preferences.getString(userId
                + "wbkxjxoaetdk34895k90ofecdrineoj", null));
        return true;
    }

    @Override
    public void store(String userId, Credential credential) throws IOException {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userId + "bmqjkxjqhxeodiocregkdtqhjxxuacngo",
                credential.getAccessToken());
        // Expiry and refresh token are written only when present, so a response without them
        // leaves the earlier stored values in place.
        if (credential.getExpirationTimeMilliseconds() != null) {
            editor.putLong(userId + "jqmbkxethxigcpdyf034857ygprcideonjb",
                    credential.getExpirationTimeMilliseconds());
        }
        if (credential.getRefreshToken() != null) {
            editor.putString(userId + "wbkxjxoaetdk34895k90ofecdrineoj",
                    credential.getRefreshToken());
        }
        // commit writes synchronously and returns only after the values are saved.
        editor.commit();
    }

    @Override
    public void delete(String userId, Credential credential) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(userId + "bmqjkxjqhxeodiocregkdtqhjxxuacngo");
        editor.remove(userId + "jqmbkxethxigcpdyf034857ygprcideonjb");
        editor.remove(userId + "wbkxjxoaetdk34895k90ofecdrineoj");
        editor.remove(userId + "wmkbetjhkxteuhoix09gyk[olreiqdno");
        editor.commit();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public static boolean hasCredential(String userId,
            SharedPreferences preferences) {
        return preferences.contains(userId
                + "bmqjkxjqhxeodiocregkdtqhjxxuacngo");
    }
}
