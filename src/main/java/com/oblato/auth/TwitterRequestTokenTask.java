/*
 * Async task that builds a Twitter client and fetches an OAuth request token for a
 * TwitterAuthProvider. fetchRequestToken configures every endpoint from one host, with a
 * system-property override, and builds the consumer key and secret from the provider's tables. It
 * stores the client, request token and authorization URL in the provider's fields. Only a
 * TwitterException is turned into a failed result. deliverResult sets requestTokenReady from the
 * outcome and loads the authorization page only on success.
 */
package com.oblato.auth;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import com.oblato.api.crypto.IntPairStringBuilder;
import com.oblato.task.CompatAsyncTask;

class TwitterRequestTokenTask extends CompatAsyncTask<Void, Object, Exception> {

    final TwitterAuthProvider provider;

    TwitterRequestTokenTask(TwitterAuthProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return fetchRequestToken(params);
    }

    @Override
    protected void onPostExecute(Exception result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the fetch starts, so isRequestTokenReady() returns false
        // while a fetch is in flight.
        this.provider.requestTokenReady = false;
    }

    protected Exception fetchRequestToken(Void... params) {
        Exception result;

        String oauthHost = System.getProperty("twitter.oauth.host", "https://api.twitter.com");
        Configuration twitterConf = new ConfigurationBuilder().setUseSSL(true)
                .setOAuthRequestTokenURL(oauthHost + "/oauth/request_token").setOAuthAuthorizationURL(oauthHost + "/oauth/authorize")
                .setOAuthAccessTokenURL(oauthHost + "/oauth/access_token").setOAuthAuthenticationURL(oauthHost + "/oauth/authenticate")
                .setRestBaseURL(oauthHost + "/1.1/")
                .setOAuthConsumerKey(IntPairStringBuilder.buildString(TwitterAuthProvider.encodedTableEAlias, 21, 809, 2748))
                .setOAuthConsumerSecret(IntPairStringBuilder.buildString(TwitterAuthProvider.encodedTableHAlias, 42, 1727, 1864))
                .build();
        TwitterFactory factory = new TwitterFactory(twitterConf);
        // The client is stored before the network call, so the provider gets the new client even
        // if the fetch then fails.
        this.provider.twitter = factory.getInstance();

        try {
            this.provider.requestToken = this.provider.twitter.getOAuthRequestToken(this.provider.getCallbackUrl());
            this.provider.authorizationUrl = twitterConf.getOAuthAuthenticationURL() + "?oauth_token=" + this.provider.requestToken.getToken();
            result = null;
        } catch (TwitterException te) {
            result = te;
            te.printStackTrace();
        }

        return result;
    }

    protected void deliverResult(Exception result) {

        // On failure nothing is shown and requestTokenReady stays false; reset() can try again.
        this.provider.requestTokenReady = result == null;

        if (this.provider.requestTokenReady) {

            // The page loads only after a successful fetch, so the web view never gets a URL from
            // a failed attempt.
            this.provider.openAuthorizationPage();
        }
    }
}
