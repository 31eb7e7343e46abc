/*
 * Drives Pocket's three-step OAuth flow and adds articles with its result. requestToken obtains a
 * request code for a redirect URI, and getAuthorizationUrl builds the page the user must visit
 * with it. exchangeCodeForToken trades that code for a PocketAccessToken, and addArticle posts
 * with the consumer key and the token given to setAccessToken. Each POST is form-encoded in UTF-8,
 * asks for JSON, builds its own client with ten-second timeouts and treats any status but 200 as
 * ApiException. It shuts the client down in finally.
 */
package com.oblato.friendapis;

import com.oblato.friendapis.model.PocketAccessToken;
import com.oblato.friendapis.model.PocketTokenInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class PocketApi extends HttpClientBase {
    
    private String consumerKey;
    /**
     * Set from exchangeCodeForToken's result before addArticle; it travels as a plain form field,
     * with no request signing.
     */
    private String accessToken;
    
    public PocketApi(String consumerKey) {
        super();
        
        this.consumerKey = consumerKey;
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public String requestToken(String redirectUri) throws ApiException {
        List<NameValuePair> formparams = new Vector<NameValuePair>();
        formparams.add(new BasicNameValuePair("consumer_key", consumerKey));
        formparams.add(new BasicNameValuePair("redirect_uri", redirectUri));
        
        // The host can be replaced through the pocket.host system property, which all four methods
        // read the same way.
        HttpPost post = new HttpPost(System.getProperty("pocket.host", "https://getpocket.com") + "/v3/oauth/request");
        HttpClient httpClient = createHttpClient(10000);
        
        try {
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            
            // Ask for a JSON response body
            post.setHeader("X-Accept", "application/json");
            
            // The form carries consumer_key and redirect_uri, encoded as UTF-8 to match the
            // Content-Type header above.
            post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            
            HttpResponse response = httpClient.execute(post);
            
            int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode != HttpStatus.SC_OK) {
                throw new ApiException(response.getStatusLine().getReasonPhrase() + ": " + response.getStatusLine().getStatusCode());
            }

            Gson gson = new GsonBuilder().create();
            PocketTokenInfo ti = gson.fromJson(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), PocketTokenInfo.class);
            // Returns the code field of the parsed body, the request token that
            // getAuthorizationUrl and exchangeCodeForToken expect.
            return ti.getCode();
        } catch (UnsupportedEncodingException e) {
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
     * Makes no request: it joins pocket.host, the token and the callback as given, e.g. token abc
     * and callback app:done give host/auth/authorize?request_token=abc&redirect_uri=app:done.
     */
    public String getAuthorizationUrl(String token, String callback) throws ApiException {
        return System.getProperty("pocket.host", "https://getpocket.com") + "/auth/authorize?request_token=" + token + "&redirect_uri=" + callback;
    }
    
    /**
     * Takes the code from requestToken once the user has visited the URL from getAuthorizationUrl.
     */
    public PocketAccessToken exchangeCodeForToken(String code) throws ApiException {
        List<NameValuePair> formparams = new Vector<NameValuePair>();
        formparams.add(new BasicNameValuePair("consumer_key", consumerKey));
        formparams.add(new BasicNameValuePair("code", code));
        
        HttpPost post = new HttpPost(System.getProperty("pocket.host", "https://getpocket.com") + "/v3/oauth/authorize");
        HttpClient httpClient = createHttpClient(10000);
        
        try {
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            
            // Ask for a JSON response body
            post.setHeader("X-Accept", "application/json");
            
            post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            
            HttpResponse response = httpClient.execute(post);
            
            int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode != HttpStatus.SC_OK) {
                throw new ApiException(response.getStatusLine().getReasonPhrase() + ": " + response.getStatusLine().getStatusCode());
            }

            Gson gson = new GsonBuilder().create();
            // Gson maps the JSON body straight onto PocketAccessToken, reading the stream before
            // the finally block runs.
            return gson.fromJson(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), PocketAccessToken.class);
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (ClientProtocolException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    public void addArticle(String url, String title) throws ApiException {
        // Other schemes are rejected before any client is created. This throws the unchecked
        // IllegalArgumentException rather than ApiException, and a null url fails here with
        // NullPointerException.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new IllegalArgumentException("Url should start with http:// or https://");
        }
        
        List<NameValuePair> formparams = new Vector<NameValuePair>();
        formparams.add(new BasicNameValuePair("url", url));
        formparams.add(new BasicNameValuePair("title", title));
        // Authentication rides in the body: the consumer key and access token travel beside url
        // and title.
        formparams.add(new BasicNameValuePair("consumer_key", consumerKey));
        formparams.add(new BasicNameValuePair("access_token", accessToken));
        
        HttpPost post = new HttpPost(System.getProperty("pocket.host", "https://getpocket.com") + "/v3/add");
        HttpClient httpClient = createHttpClient(10000);
        
        try {
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            
            // Ask for a JSON response body
            post.setHeader("X-Accept", "application/json");
            
            post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            
            HttpResponse response = httpClient.execute(post);
            
            int statusCode = response.getStatusLine().getStatusCode();
            
            // Only exactly 200 is success, and the JSON body is not read.
            if (statusCode != HttpStatus.SC_OK) {
                throw new ApiException(response.getStatusLine().getReasonPhrase() + ": " + response.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (ClientProtocolException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
}
