/*
 * Forwards a click on a story's content to the adapter's StoryActionListener as onStoryClick with
 * the bound story. Nothing happens while no listener is set.
 */
package com.oblato.adapters;

import android.view.View;

import com.oblato.api.model.Story;

class ContentClickListener implements View.OnClickListener {
    final StoryListAdapter adapter;
    final Story story;

    ContentClickListener(StoryListAdapter adapter, Story story) {
        this.adapter = adapter;
        this.story = story;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onStoryClick(story);
        }
    }
}
