/*
 * Tweet count of a story, constructible so a count can be set.
 */
package com.oblato.api.model;

public class TweetsList {
    private int count;

    public TweetsList(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
