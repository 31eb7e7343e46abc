/*
 * Envelope for a single subscription, returned as its data.
 */
package com.oblato.api.model;

public class SubscriptionResponse extends DiggResponse {
    private Subscription data;

    public Subscription getData() {
        return data;
    }
}
