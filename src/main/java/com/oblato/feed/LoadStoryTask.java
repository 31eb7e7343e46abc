/*
 * Fetches the full story for the view's current item by content id, stores it on the item and then
 * refreshes the view. Progress is shown while the fetch runs.
 */
package com.oblato.feed;

import com.oblato.api.model.Story;
import com.oblato.task.CompatAsyncTask;

/**
 * Loads full story details for the current item
 */
class LoadStoryTask extends CompatAsyncTask<Void, Void, Void> {

    final StoryDetailsView storyView;

    LoadStoryTask(StoryDetailsView storyView) {
        this.storyView = storyView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Story story = storyView.getApp().getRepository().getStory(storyView.item.getContentId());
        // If setItem or cancelLoading cancelled this task during the fetch, the result is dropped,
        // because the view's item may already be a different one.
        if (!isCancelled()) {
            storyView.item.setStory(story);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The cast requires the view's context to be an AppCompatActivity.
        if (!isCancelled()) {
            ((android.support.v7.app.AppCompatActivity) storyView.getContext()).supportInvalidateOptionsMenu();
            storyView.refreshView();
        }
    }

    @Override
    protected void onPreExecute() {
        storyView.showProgress();
    }
}
