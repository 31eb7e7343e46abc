/*
 * An item count plus a position string, both fixed at construction, with no setters.
 */
package com.oblato.api.model;

public class Page {
    private int count;
    private String position;

    public Page(int count, String position) {
        this.count = count;
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public String getPosition() {
        return position;
    }
}
