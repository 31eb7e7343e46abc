package com.oblato.activities;

import com.oblato.feeds.Feed;
import com.oblato.task.CompatAsyncTask;

class LoadFeedsTask extends CompatAsyncTask<Void, Void, Feed>
{
    final DrawerActivity activity;

    LoadFeedsTask(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Feed doInBackground(final Void... params)
    {
        return loadFeedsInBackground(params);
    }

    @Override
    protected void onPostExecute(final Feed result)
    {
        onFeedsLoaded(result);
    }

    /**
     * Runs in the background and returns the repository's start feed.
     */
    protected Feed loadFeedsInBackground(final Void... params)
    {
        return activity.getDiggApplication().getRepository().getUserDiggsFeed();
    }

    protected void onFeedsLoaded(final Feed result)
    {
        // The second argument is always null when called from this task.
        activity.selectFeed(result, null);
    }
}
