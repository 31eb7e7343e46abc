// Stand-in for the Facebook SDK's AccessToken (sign-in service, not served): the token of the
// current sign-in, set by the stand-in LoginManager and cleared by its logOut.
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only sets the field; the SDK also caches the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
