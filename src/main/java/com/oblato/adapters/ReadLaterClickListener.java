/*
 * Forwards a read-later click to the adapter's current StoryActionListener with the bound story,
 * the clicked view as an ImageButton and the row's ribbon, so the handler can update both.
 */
package com.oblato.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblato.api.model.Story;

class ReadLaterClickListener implements View.OnClickListener {
    final StoryListAdapter adapter;
    final Story story;
    final ImageView ribbon;

    ReadLaterClickListener(StoryListAdapter adapter, Story story, ImageView ribbon) {
        this.adapter = adapter;
        this.story = story;
        this.ribbon = ribbon;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onReadLaterClick(story, (ImageButton) v, ribbon);
        }
    }
}
