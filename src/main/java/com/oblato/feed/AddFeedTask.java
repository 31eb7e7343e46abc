/*
 * Subscribes the user to a chosen feed in the background and reports the result with a toast.
 * doInBackground calls the repository's addSubscription and then re-reads the fragment's
 * subscribed feed ids. Any API or detachment failure is stored in exception instead of being
 * thrown. showResult treats the run as a success only when no exception was stored and the list is
 * non-null, and only then pushes the new ids into the fragment's adapter.
 */
package com.oblato.feed;

import android.widget.Toast;

import com.oblato.api.ApiException;
import com.oblato.api.model.FeedDefinition;
import com.oblato.task.CompatAsyncTask;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.List;

/**
 * Sends request to API to add a new feed
 */
class AddFeedTask extends CompatAsyncTask<Void, List<String>, List<String>> {
    final SourceSearchFragment fragment;
    final FeedDefinition feed;
    /**
     * Set by doInBackground and read later by showResult on the main thread.
     */
    Exception exception;

    AddFeedTask(SourceSearchFragment fragment, FeedDefinition feed) {
        this.fragment = fragment;
        this.feed = feed;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> subscriptions = null;
        try {
            fragment.getDiggApplication().getRepository().addSubscription(
                    feed.getFeedUrl(), null, feed.getHtmlUrl(), feed.getTitle());
            // Reached only when addSubscription returned without throwing, so a failed add leaves
            // subscriptions null.
            subscriptions = fragment.getSubscribedFeedIds();
        } catch (ApiException e) {
            e.printStackTrace();
            exception = e;
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
            exception = e;
        }
        return subscriptions;
    }

    @Override
    protected void onPostExecute(List<String> feeds) {
        showResult(feeds);
    }

    protected void showResult(List<String> subscriptions) {

        String message = null;
        if (exception == null && subscriptions != null) {
            message = String.format("%s added to your sources", feed.getTitle());
            fragment.adapter.setSubscribedUrls(subscriptions);
        } else {
            message = String.format("%s not added due to an error", feed.getTitle());
        }
        // If the fragment's activity is gone by now, the toast is dropped and only the stack trace
        // is printed.
        try {
            Toast.makeText(fragment.getAttachedActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
        }
    }
}
