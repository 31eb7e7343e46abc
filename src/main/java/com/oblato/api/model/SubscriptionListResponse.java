/*
 * Envelope for the subscription list; the folder map sits one level further down.
 */
package com.oblato.api.model;

public class SubscriptionListResponse extends DiggResponse {
    private SubscriptionListResponseData data;

    public SubscriptionListResponseData getData() {
        return data;
    }
}
