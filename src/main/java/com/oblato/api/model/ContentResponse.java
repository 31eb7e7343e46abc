/*
 * Reply envelope whose data holds a page of stories and the next position.
 */
package com.oblato.api.model;

public class ContentResponse extends DiggResponse {
    private ContentResponseData data;

    public ContentResponseData getData() {
        return data;
    }
}
