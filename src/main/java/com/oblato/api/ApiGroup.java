/*
 * Categories that ApiMethod constants are tagged with; each method names exactly one group.
 */
package com.oblato.api;

/**
 * Defines the conceptual categories the API methods can be divided into.
 */
public enum ApiGroup {
    content,
    story,
    digg,
    comment,
    user,
    settings,
    save,
    analytics,
    misc,
    categories,
    auth,
    subscription,
    discovery,
    feed
}
