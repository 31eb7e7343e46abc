/*
 * Fetches the user's diggs feed from the repository on a background thread, then selects it in the
 * activity on the UI thread.
 */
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
        return loadFeedInBackground(params);
    }

    @Override
    protected void onPostExecute(final Feed result)
    {
        onFeedLoaded(result);
    }

    protected Feed loadFeedInBackground(final Void... params)
    {
        return activity.getDiggApplication().getRepository().getUserDiggsFeed();
    }

    protected void onFeedLoaded(final Feed result)
    {
        // Whatever the repository returned, null included, goes straight to selectFeed, with no
        // second argument supplied.
        activity.selectFeed(result, null);
    }
}
