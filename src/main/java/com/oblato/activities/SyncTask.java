/*
 * Brings the repository up to date in the background, then resets the activity's loader on the UI
 * thread. When the repository says a sync is due, it syncs and prints and swallows any
 * ApiException. Otherwise it inserts the default feeds. The loader is reset whether or not the
 * sync succeeded.
 */
package com.oblato.activities;

import com.oblato.DiggApplication;
import com.oblato.api.ApiException;
import com.oblato.task.CompatAsyncTask;

class SyncTask extends CompatAsyncTask<Void, Void, Void>
{
    final DrawerActivity activity;

    SyncTask(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        final DiggApplication app = activity.getDiggApplication();
        if (app.getRepository().shouldSync(app)) {
            try {
                app.getRepository().sync();
            } catch (final ApiException e) {
                e.printStackTrace();
            }
        } else {
            app.getRepository().insertDefaultFeeds();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        refreshDrawer(result);
    }

    protected void refreshDrawer(final Void aVoid)
    {
        activity.resetLoader();
    }
}
