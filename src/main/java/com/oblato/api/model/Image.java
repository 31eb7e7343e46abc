/*
 * A URL with a type tag; Story matches the tag to choose its mobile image.
 */
package com.oblato.api.model;

public class Image {
    private String url;
    private String type;

    public Image(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    String getType() {
        return type;
    }
}
