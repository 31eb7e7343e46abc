/*
 * Single platform constant that holds a display name and a client id string, which getClientId
 * returns as is.
 */
package com.oblato.api;

public enum ClientPlatform {
    ANDROID("Android", "1006");

    private String name;
    private String clientId;

    private ClientPlatform(String name, String clientId) {
        this.name = name;
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public String getClientId() {
        return clientId;
    }
}
