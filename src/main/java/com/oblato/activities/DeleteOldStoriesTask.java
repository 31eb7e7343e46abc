/*
 * Asks the repository to delete its oldest stories on a background thread. Any Throwable is logged
 * under the activity's tag and swallowed, so a failure never reaches the caller. The task delivers
 * no result.
 */
package com.oblato.activities;

import android.util.Log;

import com.oblato.task.CompatAsyncTask;

class DeleteOldStoriesTask extends CompatAsyncTask<Void, Void, Void>
{
    final DrawerActivity activity;

    DeleteOldStoriesTask(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        return deleteOldStoriesInBackground(params);
    }

    protected Void deleteOldStoriesInBackground(final Void... params)
    {
        try {
            activity.getDiggApplication().getRepository().deleteOldestStories();
        } catch (final Throwable t) {
            Log.e(DrawerActivity.TAG, "An exception occurred while deleting oldest stories from database", t);
        }
        return null;
    }
}
