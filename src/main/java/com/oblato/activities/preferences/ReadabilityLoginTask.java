/*
 * Exchanges a Readability username and password for an access token and secret, then stores them.
 * If the user is logged in to the app, the token goes to the repository; otherwise the activity
 * saves it locally along with the service type. onLoginFinished shows the result. Only on success
 * does it reset the bookmark manager's auth, refresh its credentials and refresh the preferences,
 * in that order.
 */
package com.oblato.activities.preferences;

import com.oblato.DiggApplication;
import com.oblato.auth2.ServiceType;
import com.oblato.friendapis.ApiException;
import com.oblato.friendapis.model.ReadabilityAccessToken;
import com.oblato.task.CompatAsyncTask;

class ReadabilityLoginTask extends CompatAsyncTask {

    final PreferencesActivityBookmarks activity;
    final String username;
    final String password;
    final ServiceType service;

    ReadabilityLoginTask(PreferencesActivityBookmarks activity, String username, String password, ServiceType service) {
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
     * Returns null when the token was requested and saved without error. An exception from either
     * the friendapis or the api package is printed and returned, so the post-execute step gets an
     * Exception rather than a throw.
     */
    protected Exception fetchAccessToken(Void... params) {
        try {
            DiggApplication application = activity.getDiggApplication();
            ReadabilityAccessToken token = application.getBookmarkManager().getReadabilityApi().requestAccessToken(username, password);
            if (application.getRepository().isLoggedIn(application)) {
                application.getRepository().saveReadabilityToken(token.getAccessToken(), token.getTokenSecret(), username);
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

    /**
     * A null result is the only success signal, since fetchAccessToken returns null on every
     * successful path.
     */
    protected void onLoginFinished(Exception result) {
        if (result == null) {
            activity.showLoginResult(true, service);
            activity.getDiggApplication().getBookmarkManager().notifyAuthReset();
            activity.getDiggApplication().getBookmarkManager().refreshCredentials();
            activity.refreshPreferences();
        } else {
            activity.showLoginResult(false, service);
        }
    }
}
