/*
 * Gives subclasses a fresh DefaultHttpClient whose connect and socket-read timeouts both equal the
 * given milliseconds. The caller owns the client and must shut its connection manager down.
 */
package com.oblato.friendapis;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientBase {

    protected HttpClient createHttpClient(final int timeout_ms) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout_ms);
        HttpConnectionParams.setSoTimeout(httpParams, timeout_ms);
        
        return new DefaultHttpClient(httpParams);
    }
    
}
