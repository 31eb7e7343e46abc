/*
 * Queries Google's OAuth2 endpoints with an access token. getUserInfo sends the token stored by
 * setAccessToken in an Authorization header, while getTokenInfo takes a raw token as a query
 * parameter. Each call builds its own client with ten-second timeouts and maps non-200 statuses to
 * HttpStatusException or its UnauthorizedException subtype. It parses the JSON body with Gson and
 * shuts the client down before returning.
 */
package com.oblato.friendapis;

import com.oblato.friendapis.model.GoogleTokenInfo;
import com.oblato.friendapis.model.GoogleUserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GoogleApi extends HttpClientBase {

    private String consumerKey;
    private String consumerSecret;
    /**
     * Read only by getUserInfo, so it must be set before that call or the header becomes the text
     * "OAuth null".
     */
    private String accessToken;
    
    public GoogleApi(String consumerKey, String consumerSecret) {
        super();
        
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public GoogleUserInfo getUserInfo() throws HttpStatusException {
        // The host can be replaced through the google.api.host system property; the path is
        // appended either way.
        String url = System.getProperty("google.api.host", "https://www.googleapis.com") + "/oauth2/v2/userinfo";
        HttpGet get = new HttpGet(url);
        get.addHeader("Authorization", "OAuth " + accessToken);
        HttpClient httpClient = createHttpClient(10000);

        try {
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();

            // A 401 becomes UnauthorizedException so callers can catch it apart from other non-200
            // statuses.
            if (code == HttpStatus.SC_UNAUTHORIZED) {
                throw new UnauthorizedException(get, response);
            } else if (code != HttpStatus.SC_OK) {
                throw new HttpStatusException(get, response);
            }

            InputStream in = response.getEntity().getContent();

            Gson gson = new GsonBuilder().create();

            // The stream is parsed while the return expression is evaluated, which happens before
            // the finally block shuts the connection manager down.
            return gson.fromJson(new InputStreamReader(in, "UTF-8"), GoogleUserInfo.class);
        } catch (ClientProtocolException e) {
            // Transport and read failures are wrapped as well, so callers only ever handle
            // HttpStatusException.
            throw new HttpStatusException(e);
        } catch (IOException e) {
            throw new HttpStatusException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    public GoogleTokenInfo getTokenInfo(String rawAccessToken) throws HttpStatusException {
        String url = System.getProperty("google.api.host", "https://www.googleapis.com") + "/oauth2/v1/tokeninfo";
        List<NameValuePair> qparams = new Vector<NameValuePair>();
        qparams.add(new BasicNameValuePair("access_token", rawAccessToken));
        // URLEncodedUtils escapes the token, giving a URL of the form
        // host/oauth2/v1/tokeninfo?access_token=<escaped token>.
        url = String.format("%s?%s", url, URLEncodedUtils.format(qparams, HTTP.UTF_8));

        HttpGet get = new HttpGet(url);
        HttpClient httpClient = createHttpClient(10000);

        try {
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();
            InputStream in = response.getEntity().getContent();

            // Here a 400, not a 401, is reported as UnauthorizedException; any other non-200
            // status becomes a plain HttpStatusException.
            if( code == HttpStatus.SC_BAD_REQUEST) {
                throw new UnauthorizedException(get, response);
            } else if(code != HttpStatus.SC_OK) {
                throw new HttpStatusException(get, response);
            }

            Gson gson = new GsonBuilder().create();
            
            return gson.fromJson(new InputStreamReader(in, "UTF-8"), GoogleTokenInfo.class);
        } catch (ClientProtocolException e) {
            throw new HttpStatusException(e);
        } catch (IOException e) {
            throw new HttpStatusException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
}
