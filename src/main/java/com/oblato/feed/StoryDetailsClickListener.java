/*
 * Click listener that switches a StoryDetailsView between native and web rendering;
 * StoryDetailsView attaches it to its timeout view.
 */
package com.oblato.feed;

import android.view.View;

/**
* Toggles the rendering mode when the timeout view is clicked
*/
class StoryDetailsClickListener implements View.OnClickListener {
    final StoryDetailsView storyView;

    StoryDetailsClickListener(StoryDetailsView storyView) {
        this.storyView = storyView;
    }

    @Override
    public void onClick(View v) {
        storyView.toggleTextMode();
    }
}
