/*
 * Record with no behaviour: all three fields are final and set once in the constructor, so a
 * position cannot change after it is built.
 */
package com.oblato.cache;

/**
 * One feed's place inside a folder, as split from the folder's sort order.
 */
class FolderPosition {
    private final String folder;
    private final String feedId;
    private final int position;

    FolderPosition(String folder, String feedId, int position) {
        this.folder = folder;
        this.feedId = feedId;
        this.position = position;
    }

    String getFolder() {
        return folder;
    }

    String getFeedId() {
        return feedId;
    }

    int getPosition() {
        return position;
    }
}
