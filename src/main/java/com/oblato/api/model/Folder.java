/*
 * A folder as listed on a Subscription, carrying only its label.
 */
package com.oblato.api.model;

public class Folder {
    private String label;

    public String getLabel() {
        return label;
    }
}
