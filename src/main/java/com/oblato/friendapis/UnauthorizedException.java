/*
 * HttpStatusException subtype that GoogleApi throws for a 401 from getUserInfo and a 400 from
 * getTokenInfo.
 */
package com.oblato.friendapis;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class UnauthorizedException extends HttpStatusException {

    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(HttpUriRequest request, HttpResponse response) {
        super(request, response);
    }
    
}
