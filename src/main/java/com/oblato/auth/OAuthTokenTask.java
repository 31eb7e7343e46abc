/*
 * Finishes the Twitter login on a background task and reports the outcome to the owner's callback.
 * Any failure is caught and returned as the task's result; a null result means success.
 */
package com.oblato.auth;

import android.net.Uri;

import com.oblato.DiggApplication;
import com.oblato.task.CompatAsyncTask;

import twitter4j.auth.AccessToken;

class OAuthTokenTask extends CompatAsyncTask<Void, Void, Exception> {

    final TwitterAuthProvider owner;
    final String url;

    OAuthTokenTask(TwitterAuthProvider owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return fetchAccessToken(params);
    }

    @Override
    protected void onPostExecute(Exception exception) {
        onTokenFetched(exception);
    }

    /**
     * Reads the verifier from the callback URL, so "...?oauth_verifier=v" gives "v", and a missing
     * parameter gives null. It then exchanges the owner's request token for an access token, reads
     * the screen name and id, and saves the account in the repository.
     */
    protected Exception fetchAccessToken(Void... params) {
        Exception ex = null;
        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");

        try {
            AccessToken accessToken = owner.twitter.getOAuthAccessToken(owner.requestToken, verifier);
            AccountCredentials credentials = new AccountCredentials(accessToken, owner.twitter.getScreenName(), String.valueOf(owner.twitter.getId()));
            DiggApplication app = owner.getDiggApplication();
            app.getRepository().saveTwitterAccount(credentials.getToken().getToken(), credentials.getToken().getTokenSecret(), credentials.getScreenName(), credentials.getUserId(), app);
        } catch (Exception e) {
            ex = e;
            e.printStackTrace();
        }

        return ex;
    }

    /**
     * Maps a null exception to true and any caught exception to false.
     */
    protected void onTokenFetched(Exception result) {
        owner.callback.onResult(result == null);
    }
}
