/*
 * Read-only pair of code and state strings; no setter is defined.
 */
package com.oblato.friendapis.model;

public class PocketTokenInfo {
    private String code;
    private String state;

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
