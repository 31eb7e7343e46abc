/*
 * Async task that runs the Google sign-in for one account name. In authenticateInBackground it
 * fetches the token and user info through the activity, then passes them to the app repository.
 * Any exception along the way is caught and becomes the task's result, with null meaning success.
 * finishWithResult then sets the activity's result to RESULT_OK with an "auth_success" boolean
 * extra and finishes the activity.
 */
package com.oblato.auth;

import android.app.Activity;
import android.content.Intent;

import com.oblato.DiggApplication;
import com.oblato.task.CompatAsyncTask;

class GoogleAuthTask extends CompatAsyncTask<Void, Object, Exception> {

    final GoogleAuthActivity activity;
    final String accountName;

    GoogleAuthTask(GoogleAuthActivity activity, String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return authenticateInBackground(params);
    }

    @Override
    protected void onPostExecute(Exception result) {
        finishWithResult(result);
    }

    // Authenticates the Google account; returns the error, or null on success.
    protected Exception authenticateInBackground(Void... params) {
        Exception result;

        try {
            // Fetch google user info and access token
            GoogleAuthResult googleAuthResult = GoogleAuthActivity.fetchAuthResult(this.activity, this.accountName);

            // Authenticate on the back-end.
            DiggApplication application = this.activity.getDiggApplication();
            // Every getter here is dereferenced, so a null GoogleAuthResult throws
            // NullPointerException. It is caught below and reported as a failure.
            application.getRepository().authenticateGoogle(
                    application,
                    googleAuthResult.getToken().getAccessToken(),
                    googleAuthResult.getToken().getExpiresIn(),
                    googleAuthResult.getToken().getRefreshToken(),
                    googleAuthResult.getUserInfo().getId(),
                    googleAuthResult.getUserInfo().getName());

            result = null;
        } catch (Exception e) {
            result = e;
            e.printStackTrace();
        }

        return result;
    }

    protected void finishWithResult(Exception result) {
        boolean authenticated = (result == null);

        Intent resultIntent = new Intent();
        // Callers must read the "auth_success" extra to learn the outcome. The result code is
        // always RESULT_OK, on failure as well.
        resultIntent.putExtra("auth_success", authenticated);

        this.activity.setResult(Activity.RESULT_OK, resultIntent);

        activity.finish();
    }
}
