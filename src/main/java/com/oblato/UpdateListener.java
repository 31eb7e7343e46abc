package com.oblato;

/**
 * A listener interface for receiving callbacks indicating that content from Internet is updated.
 */
public interface UpdateListener {

    /**
     * Notifies that update of some content is finished.
     *
     * @param contentUrl Abstract URL of content
     * @param success    <code>true</code> if content was updated successfully, <code>false</code> otherwise
     */
    void onUpdateResult(String contentUrl, boolean success);
}
