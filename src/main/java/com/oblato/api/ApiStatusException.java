package com.oblato.api;

public final class ApiStatusException extends ApiException {
    public ApiStatus getStatus() {
        return getResponse().getStatusCode();
    }

    protected ApiStatusException() {
        super(null, null, null);
    }
}
