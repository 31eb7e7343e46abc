/*
 * Callbacks for the taps a story row can produce, each receiving the bound story and, for toggles,
 * the views to update.
 */
package com.oblato.adapters;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblato.api.model.Story;

public interface StoryActionListener {

    void onStoryClick(Story story);

    void onDiggClick(Story story, ImageButton diggButton);

    void onReadLaterClick(Story story, ImageButton readLaterButton, ImageView readLaterRibbon);

    void onShareClick(Story story);

    void onBookmarkClick(Story story, ImageButton bookmarkButton);
}
