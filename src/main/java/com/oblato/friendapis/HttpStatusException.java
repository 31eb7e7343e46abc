/*
 * Checked exception for HTTP calls that end in an unexpected status or an I/O failure. It keeps
 * the request and response when a status caused it.
 */
package com.oblato.friendapis;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpStatusException extends java.lang.Exception {
    
    private HttpUriRequest request;
    private HttpResponse response;
    
    public HttpStatusException() {
        super();
    }
    
    public HttpStatusException(HttpUriRequest request, HttpResponse response){
        // The message is the reason phrase, a space, then the code, e.g. "Unauthorized 401".
        this(response.getStatusLine().getReasonPhrase() + " " + response.getStatusLine().getStatusCode(), request, response);
    }
    
    public HttpStatusException(String message, HttpUriRequest request, HttpResponse response) {
        super(message);
        this.request = request;
        this.response = response;
    }
    
    /**
     * Used for transport failures, so request and response stay null.
     */
    public HttpStatusException(Throwable throwable) {
        super(throwable);
    }
    
}
