/*
 * Envelope whose data lists the feeds that were found, as FeedDefinitions.
 */
package com.oblato.api.model;

import java.util.List;

public class SubscriptionFetchResponse extends DiggResponse {
    private List<FeedDefinition> data;

    public List<FeedDefinition> getData() {
        return data;
    }
}
