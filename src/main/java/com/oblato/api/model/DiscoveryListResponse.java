/*
 * Envelope subclass for discovery; each value reuses FolderSubscriptions, the same type as a user
 * folder.
 */
package com.oblato.api.model;

import java.util.Map;

/**
 * "data" maps each category name to its sources.
 */
public class DiscoveryListResponse extends DiggResponse {
    private Map<String, FolderSubscriptions> data;

    public Map<String, FolderSubscriptions> getData() {
        return data;
    }
}
