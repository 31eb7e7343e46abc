/*
 * A page of stories with next_position, the string that asks for the following page.
 */
package com.oblato.api.model;

import java.util.List;

public class ContentResponseData {
    private List<Story> feed;
    private String next_position;

    public List<Story> getFeed() {
        return feed;
    }

    public String getNextPosition() {
        return next_position;
    }
}
