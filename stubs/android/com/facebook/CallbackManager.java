// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not served): the stand-in's
// sign-in completes without starting an activity, so no activity result is one of its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * Ignores every result; the SDK's forwards them to registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
