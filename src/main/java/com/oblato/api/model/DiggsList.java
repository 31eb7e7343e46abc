/*
 * Wraps the digg count a Story reports; reads 0 when never set.
 */
package com.oblato.api.model;

public class DiggsList {
    private int count;

    public int getCount() {
        return count;
    }
}
