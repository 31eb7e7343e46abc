/*
 * Typed key for a request parameter: the name sent on the wire plus the Java class that
 * ApiRequest.getParam parses the stored string into.
 */
package com.oblato.api;

public final class ApiParam<S> {
    private String name;
    private Class<S> type;

    public ApiParam(String name, Class<S> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<S> getType() {
        return type;
    }
}
