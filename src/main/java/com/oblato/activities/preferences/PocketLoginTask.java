/*
 * Stores a Pocket token and username that were obtained elsewhere: in the repository when the user
 * is logged in to the app, otherwise through the activity's saveCredentials with a null secret. No
 * token request is made here, unlike the password-based tasks. On success, onAuthenticated gives
 * the token to the Pocket client, resets auth, tracks the attach event and reports the result.
 */
package com.oblato.activities.preferences;

import com.oblato.DiggApplication;
import com.oblato.auth2.BookmarkManager;
import com.oblato.auth2.ServiceType;
import com.oblato.task.CompatAsyncTask;

class PocketLoginTask extends CompatAsyncTask {

    final PreferencesActivityBookmarks activity;
    final String token;
    final String username;
    final ServiceType service;

    PocketLoginTask(PreferencesActivityBookmarks activity, String token, String username, ServiceType service) {
        this.activity = activity;
        this.token = token;
        this.username = username;
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return authenticatePocket((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onAuthenticated((Exception) result);
    }

    protected Exception authenticatePocket(Void... params) {
        // Stays null unless the repository save throws; the local saveCredentials branch never
        // sets it.
        Exception exception = null;

        DiggApplication application = activity.getDiggApplication();


        if (application.getRepository().isLoggedIn(application)) {

            try{
                application.getRepository().savePocketToken(token, username);
            } catch(com.oblato.api.ApiException ex) {
                ex.printStackTrace();
                exception = ex;
            }

        } else {
            activity.saveCredentials(username, token, null, service);
        }

        return exception;
    }

    protected void onAuthenticated(Exception result) {
        if (result == null) {
            DiggApplication application = activity.getDiggApplication();
            BookmarkManager bookmarkManager = application.getBookmarkManager();
            // On success the token reaches the Pocket client before auth is reset and the account
            // store is told about the login.
            bookmarkManager.getPocketApi().setAccessToken(token);
            bookmarkManager.notifyAuthReset();
            activity.getDiggApplication().getAnalytics().getEvents().trackPocketAttached();
            activity.showLoginResult(true, service);
            // Only logged-in users get a preference refresh here; the local-credentials path skips
            // it.
            if (application.getRepository().isLoggedIn(application)) {
                activity.refreshPreferences();
            }
        } else {
            // A failure only reports the result, and the Pocket client and auth state are left as
            // they were.
            activity.showLoginResult(false, service);
        }
    }
}
