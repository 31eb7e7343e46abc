// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not served): the stand-in needs no
// set-up, so it only accepts the call.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing; the SDK's call initializes the SDK.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
