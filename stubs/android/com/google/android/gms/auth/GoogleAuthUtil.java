// Stand-in for Google Play services' GoogleAuthUtil (sign-in service, not served): getToken grants
// a token computed from the account, the scope and the time of issue, and hands out the same one
// until invalidateToken drops it.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /**
     * Never throws and makes the token locally, while Play services fetches it and may throw.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.nameUUIDFromBytes((key + System.nanoTime()).getBytes()).toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
