/*
 * Names the news feeds; TOP is the only one defined.
 */
package com.oblato.api.model;

public enum NewsFeed {
    TOP
}
