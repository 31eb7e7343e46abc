/*
 * Forwards a share-button click to the adapter's current StoryActionListener with the bound story,
 * doing nothing while no listener is set.
 */
package com.oblato.adapters;

import android.view.View;

import com.oblato.api.model.Story;

class ShareClickListener implements View.OnClickListener {
    final StoryListAdapter adapter;
    final Story story;

    ShareClickListener(StoryListAdapter adapter, Story story) {
        this.adapter = adapter;
        this.story = story;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onShareClick(story);
        }
    }
}
