/*
 * Holds the whole subscription tree: each value is a folder with its feeds and their order.
 */
package com.oblato.api.model;

import java.util.Map;

/**
 * Folder name to folder; DiggApiClient copies each key into its FolderSubscriptions.
 */
public class SubscriptionListResponseData {
    private Map<String, FolderSubscriptions> subscriptions;

    public Map<String, FolderSubscriptions> getSubscriptions() {
        return subscriptions;
    }
}
