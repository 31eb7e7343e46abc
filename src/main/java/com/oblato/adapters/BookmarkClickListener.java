/*
 * Forwards a bookmark-button click to the adapter's current StoryActionListener with the bound
 * story and the clicked view, which must be an ImageButton. Nothing happens while no listener is
 * set.
 */
package com.oblato.adapters;

import android.view.View;
import android.widget.ImageButton;

import com.oblato.api.model.Story;

class BookmarkClickListener implements View.OnClickListener {
    final StoryListAdapter adapter;
    final Story story;

    BookmarkClickListener(StoryListAdapter adapter, Story story) {
        this.adapter = adapter;
        this.story = story;
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the adapter at click time, so a listener set after binding
        // still receives the click.
        if (adapter.listener != null) {
            adapter.listener.onBookmarkClick(story, (ImageButton) v);
        }
    }
}
