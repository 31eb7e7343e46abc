/*
 * Share count, constructible so code can set one on a Story.
 */
package com.oblato.api.model;

public class FacebookSharesList {
    private int count;

    public FacebookSharesList(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
