/*
 * ApiException whose status is read from the stored response, so getStatus throws
 * NullPointerException when the response is null.
 */
package com.oblato.api;

import com.oblato.api.model.DiggResponse;

public final class ApiStatusException extends ApiException {
    public ApiStatus getStatus() {
        return getResponse().getStatusCode();
    }

    protected ApiStatusException(String message, ApiRequest<?> request, DiggResponse response) {
        super(message, request, response);
    }
}
