/*
 * Deletes a chosen set of drawer entries off the UI thread and reports the outcome. Before it
 * starts, selection is ended and the drawer's progress bar is shown. In the background the items
 * are split into folder titles and feed URLs, and both lists go to the repository in a single
 * call. Back on the UI thread a toast states what was removed, or shows an error, and the progress
 * bar is hidden. The progressBar field is set in onPreExecute and read in onDeleteFinished, so
 * onPreExecute must run first.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.Toast;

import com.diggreader.R;
import com.oblato.api.ApiException;
import com.oblato.feeds.Feed;
import com.oblato.feeds.FeedTypes;
import com.oblato.task.CompatAsyncTask;

import java.util.ArrayList;
import java.util.List;

class DeleteFeedsTask extends CompatAsyncTask<Void, Void, Integer[]>
{
    View progressBar;
    final DrawerActivity activity;
    /**
     * Raw list. Every element is cast to Feed in the background step.
     */
    final List           items;

    DeleteFeedsTask(final DrawerActivity activity, final List items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    protected Integer[] doInBackground(final Void... params)
    {
        return deleteFeedsInBackground(params);
    }

    @Override
    protected void onPostExecute(final Integer[] result)
    {
        onDeleteFinished(result);
    }

    @Override
    protected void onPreExecute()
    {
        activity.finishSelection();
        progressBar = activity.findViewById(R.id.pb_drawer);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected Integer[] deleteFeedsInBackground(final Void... params)
    {
        final List<String> urls = new ArrayList<String>();
        final List<String> folders = new ArrayList<String>();
        for (final Object item : items) {
            final Feed feed = (Feed) item;
            // Folder items are deleted as folders by title; all others as feeds by URL.
            if (feed.isFolder()) {
                folders.add(feed.getTitle());
                continue;
            }
            urls.add(feed.getUrl());
        }
        // With nothing to delete, the repository is not called and the result is {0, 0}.
        if (!urls.isEmpty() || !folders.isEmpty()) {
            try {
                activity.getDiggApplication().getRepository().deleteFeeds(urls, folders);
            } catch (final ApiException e) {
                e.printStackTrace();
                // A null result makes onDeleteFinished show the error toast instead of a count.
                return null;
            }
        }
        // Index 0 holds the folder count, index 1 the feed count
        return new Integer[]{folders.size(), urls.size()};
    }

    protected void onDeleteFinished(final Integer[] result)
    {
        if (result != null) {
            activity.adapter.notifyDataSetChanged();
            String message = null;
            final int folders = result[0];
            final int feeds = result[1];
            // The message is chosen from the two counts. With 3 feeds and 0 folders it is the
            // plural feed string formatted with 3. With 1 folder and 1 feed it is the fixed
            // combined string. With 2 feeds and 1 folder it is the combined format, with feeds
            // first and then folders.
            if (feeds > 0 && folders == 0) {
                message = String.format(
                        activity.getString(
                                (feeds == 1) ? R.string.drawer_delete_feed_deleted :
                                        R.string.drawer_delete_feeds_deleted),
                        feeds);
            } else if (folders > 0 && feeds == 0) {
                message = String.format(
                        activity.getString(
                                (folders == 1) ? R.string.drawer_delete_folder_deleted :
                                        R.string.drawer_delete_folders_deleted),
                        folders);
            } else if (folders == 1 && feeds == 1) {
                message = activity.getString(R.string.drawer_delete_feed_and_folder_deleted);
            } else if (feeds > 0 && folders > 0) {
                message = String.format(activity.getString(R.string.drawer_delete_feeds_and_folders_deleted),
                                        feeds, folders);
            }
            Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_SHORT).show();
            // The current feed is reloaded only when FeedTypes treats its URL as all or popular.
            if (FeedTypes.isAllOrPopular(activity.currentFeed.getUrl())) {
                activity.feedFragment.loadFeed();
            }
        } else {
            Toast.makeText(activity.getBaseContext(), R.string.drawer_delete_error,
                           Toast.LENGTH_SHORT).show();
            // On failure the activity is switched back to its normal listeners.
            activity.useNormalListeners();
        }
        progressBar.setVisibility(View.GONE);
    }
}
