/*
 * Talks to Instapaper's API with OAuth 1.0 signing through signpost. requestAccessToken trades a
 * username and password for a token pair through xAuth, signing with only the consumer key and
 * secret. addBookmark then signs with those plus the access token and secret, which must be set
 * through the setters first. Every call builds its own client with ten-second timeouts and treats
 * any status other than 200 as failure. It wraps each checked failure in ApiException and shuts
 * the client down in finally.
 */
package com.oblato.friendapis;

import com.oblato.friendapis.model.InstapaperAccessToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class InstapaperApi extends HttpClientBase {
    
    private String consumerKey;
    private String consumerSecret;
    /**
     * Together with accessTokenSecret, read only by addBookmark to sign the request as the user.
     */
    private String accessToken;
    private String accessTokenSecret;
    
    public InstapaperApi(String consumerKey, String consumerSecret) {
        super();
        
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
    
    public String getAccessToken() {
        return accessToken;
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }
    
    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }
    
    public InstapaperAccessToken requestAccessToken(String username, String password) throws ApiException {
        HttpClient httpClient = createHttpClient(10000);
        // The host can be replaced through the instapaper.host system property.
        HttpPost httpPost = new HttpPost(System.getProperty("instapaper.host", "https://www.instapaper.com") + "/api/1/oauth/access_token");

        List<NameValuePair> formParams = new Vector<NameValuePair>();
        // In xAuth client_auth mode the user's credentials go as form fields instead of through a
        // browser redirect flow.
        formParams.add(new BasicNameValuePair("x_auth_mode", "client_auth"));
        formParams.add(new BasicNameValuePair("x_auth_password", password));
        formParams.add(new BasicNameValuePair("x_auth_username", username));
        
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));

            CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(this.consumerKey, this.consumerSecret);
            // Signing comes after setEntity so the form-encoded body parameters enter the
            // signature; no token is set, so only the consumer credentials sign this request.
            consumer.sign(httpPost);

            HttpResponse response = httpClient.execute(httpPost);

            int code = response.getStatusLine().getStatusCode();

            // Only exactly 200 is success here; for example, a 201 still raises ApiException with
            // a message such as "Created: 201".
            if (code != HttpStatus.SC_OK) {
                throw new ApiException(response.getStatusLine().getReasonPhrase() + ": " + response.getStatusLine().getStatusCode());
            }

            // The whole body is read here, before the finally block shuts the connection down.
            String result = IOUtils.toString(response.getEntity().getContent(), "UTF-8");

            Map<String, String> params = new HashMap<String, String>();
            // Splits a body such as oauth_token=abc&oauth_token_secret=xyz on '&' and then '=',
            // giving {oauth_token=abc, oauth_token_secret=xyz}.
            for (String pair : result.split("&")) {
                String[] k_v = pair.split("=");
                params.put(k_v[0], k_v[1]);
            }

            // A key absent from the body yields null in the returned token, since HashMap.get
            // returns null for it.
            return new InstapaperAccessToken(params.get("oauth_token"), params.get("oauth_token_secret"));
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (OAuthMessageSignerException e) {
            throw new ApiException(e);
        } catch (OAuthExpectationFailedException e) {
            throw new ApiException(e);
        } catch (OAuthCommunicationException e) {
            throw new ApiException(e);
        } catch (ClientProtocolException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Precondition: the access token and secret already hold the user's credentials, typically
     * copied from the token returned by requestAccessToken.
     */
    public void addBookmark(String url, String title) throws ApiException {
        HttpClient client = createHttpClient(10000);
        try {
            List<NameValuePair> formparams = new Vector<NameValuePair>();

            formparams.add(new BasicNameValuePair("url", url));
            formparams.add(new BasicNameValuePair("title", title));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

            HttpPost oauth_post = new HttpPost(System.getProperty("instapaper.host", "https://www.instapaper.com") + "/api/1/bookmarks/add");
            oauth_post.setEntity(entity);

            CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(this.consumerKey, this.consumerSecret);
            // Adding the user's token and secret switches from consumer-only to user-level
            // signing; the values come from the getters at call time.
            consumer.setTokenWithSecret(this.getAccessToken(), this.getAccessTokenSecret());
            consumer.sign(oauth_post);

            HttpResponse response = client.execute(oauth_post);

            int code = response.getStatusLine().getStatusCode();

            // The response body is never read; only the status decides success, and anything but
            // 200 becomes ApiException.
            if (code != HttpStatus.SC_OK) {
                throw new ApiException(response.getStatusLine().getReasonPhrase() + ": " + response.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (ClientProtocolException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (OAuthMessageSignerException e) {
            throw new ApiException(e);
        } catch (OAuthExpectationFailedException e) {
            throw new ApiException(e);
        } catch (OAuthCommunicationException e) {
            throw new ApiException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }    
    
}
