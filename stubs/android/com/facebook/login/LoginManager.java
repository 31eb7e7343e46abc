// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served): logIn grants a
// token computed from the app, the permissions and the time, makes it the current token and
// reports it to the callback; logOut clears it.
package com.facebook.login;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in at once, with no screen or network call, and reports success; the SDK's logIn takes
     * an Activity and opens its login flow.
     */
    public void logIn(Context context, Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        long now = System.currentTimeMillis();
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + permissions + now).getBytes())
                .toString().replace("-", "");
        AccessToken accessToken = new AccessToken(token, new Date(now + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
