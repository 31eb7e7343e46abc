/*
 * Envelope whose data carries a reader feed page and its next position.
 */
package com.oblato.api.model;

public class ReaderFeedResponse extends DiggResponse {
    private ReaderFeedResponseData data;

    public ReaderFeedResponseData getData() {
        return data;
    }
}
