/*
 * Async task that sends the provider's stored Facebook token and its expiry to the app repository.
 * The back-end call runs in authenticateInBackground. Any exception is caught and becomes the
 * task's result, and null means success. deliverResult then casts the provider's Context to
 * FacebookAuthCallback. It passes that callback the token on success, or null on failure.
 */
package com.oblato.auth;

import android.util.Log;

import com.oblato.DiggApplication;
import com.oblato.task.CompatAsyncTask;

class FacebookAuthTask extends CompatAsyncTask<Void, Object, Exception> {

    final FacebookAuthProvider provider;
    final String accessTokenExpires;

    FacebookAuthTask(FacebookAuthProvider provider, String accessTokenExpires) {

        this.provider = provider;
        // The token itself is read from provider.accessToken.
        this.accessTokenExpires = accessTokenExpires;

    }

    @Override
    protected Exception doInBackground(Void... params) {
        return authenticateInBackground(params);
    }

    @Override
    protected void onPostExecute(Exception result) {
        deliverResult(result);
    }

    // Authenticates the Facebook token; returns the error, or null on success.
    protected Exception authenticateInBackground(Void... params) {
        Exception result;

        try {
            // Authenticate on the back-end.

            DiggApplication application = this.provider.getDiggApplication();
            // The repository call is treated as a success if it returns without throwing. Nothing
            // it returns is examined.
            application.getRepository().authenticateFacebook(this.provider.accessToken, this.accessTokenExpires, application);

            result = null;
        } catch (Exception e) {
            result = e;
            e.printStackTrace();
        }

        return result;
    }

    protected void deliverResult(Exception result) {

        // The only error channel is the result. Any caught exception, including a
        // ClassCastException from getDiggApplication, ends up here as failure.
        boolean authenticated = (result == null);

        if (!authenticated) {
            Log.e("FacebookAuthenticationProvider", "Error while authenticating with Facebook", result);
            ((FacebookAuthCallback) this.provider.context).onAuthenticated(null);
            return;
        }

        ((FacebookAuthCallback) this.provider.context).onAuthenticated(this.provider.accessToken);

    }
}
