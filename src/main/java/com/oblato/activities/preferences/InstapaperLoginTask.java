/*
 * Logs in to Instapaper with a username and password and stores the access token and secret it
 * returns. If the user is logged in to the app, the token goes to the repository; otherwise the
 * activity saves it locally along with the service type. onLoginFinished reports the outcome
 * through the activity. On success it then resets the bookmark manager's auth, refreshes its
 * credentials and refreshes the preferences, in that order.
 */
package com.oblato.activities.preferences;

import com.oblato.DiggApplication;
import com.oblato.auth2.ServiceType;
import com.oblato.friendapis.ApiException;
import com.oblato.friendapis.model.InstapaperAccessToken;
import com.oblato.task.CompatAsyncTask;

class InstapaperLoginTask extends CompatAsyncTask {

    final PreferencesActivityBookmarks activity;
    final String username;
    final String password;
    final ServiceType service;

    InstapaperLoginTask(PreferencesActivityBookmarks activity, String username, String password, ServiceType service) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAccessToken((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoginFinished((Exception) result);
    }

    /**
     * Returns null only when the token was both obtained and stored. Both the friendapis and the
     * api ApiException are caught, printed and returned instead of thrown, so the result handler
     * can tell success from failure.
     */
    protected Exception fetchAccessToken(Void... params) {
        try {
            DiggApplication application = activity.getDiggApplication();
            InstapaperAccessToken token = application.getBookmarkManager().getInstapaperApi().requestAccessToken(username, password);
            if (application.getRepository().isLoggedIn(application)) {
                application.getRepository().saveInstapaperToken(token.getAccessToken(), token.getTokenSecret(), username);
            } else {
                activity.saveCredentials(username, token.getAccessToken(), token.getTokenSecret(), service);
            }
            return null;
        } catch (ApiException ex) {
            ex.printStackTrace();
            return ex;
        } catch (com.oblato.api.ApiException ex) {
            ex.printStackTrace();
            return ex;
        }
    }

    protected void onLoginFinished(Exception result) {
        if (result == null) {
            activity.showLoginResult(true, service);
            activity.getDiggApplication().getBookmarkManager().notifyAuthReset();
            activity.getDiggApplication().getBookmarkManager().refreshCredentials();
            activity.refreshPreferences();
        } else {
            // On failure nothing is reset or refreshed; only the failed result is shown.
            activity.showLoginResult(false, service);
        }
    }
}
