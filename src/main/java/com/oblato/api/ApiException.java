/*
 * Checked exception for a failed API call that keeps the request that was sent and the parsed
 * response, so handlers can read what came back.
 */
package com.oblato.api;

import com.oblato.api.model.DiggResponse;

public class ApiException extends Exception {
    private ApiRequest<?> request;
    private DiggResponse response;

    public ApiException(String message, ApiRequest<?> request,
            DiggResponse response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public DiggResponse getResponse() {
        return response;
    }
}
