/*
 * Subscribes to a single source picked in SourceCategoriesDetailsFragment. It follows the same
 * three steps as the add-all task: a spinner and the adding flag before the work, then
 * addSubscription plus a sync and a fetch of the subscribed feed ids in the background, then UI
 * updates on the main thread. Failure is signalled by a null result or a stored exception and
 * produces a toast that names the source's title.
 */
package com.oblato.feed;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblato.api.ApiException;
import com.oblato.api.model.Subscription;
import com.oblato.task.CompatAsyncTask;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.List;

/*package*/ class AddSubscriptionTask extends CompatAsyncTask<Void, Void, List<String>> {
    /**
     * Provides the adapter, repository access and the adding flag shared with the fragment's menu
     * code.
     */
    final SourceCategoriesDetailsFragment fragment;
    /**
     * Its feed URL, HTML URL and title are passed to the repository, and its title appears in the
     * failure toast.
     */
    final Subscription subscription;
    ProgressDialog progressDialog;
    /**
     * Holds either the ActivityDetachedException or the ApiException caught in the background
     * step.
     */
    Exception error;

    AddSubscriptionTask(SourceCategoriesDetailsFragment fragment, Subscription subscription) {
        this.fragment = fragment;
        this.subscription = subscription;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        try {
            android.support.v7.app.AppCompatActivity activity = fragment.getAttachedActivity();
            // Raising adding before invalidating the menu lets onPrepareOptionsMenu show the
            // refresh action view while the request runs.
            fragment.adding = true;
            activity.invalidateOptionsMenu();
            // Passing null title and message and then replacing the content leaves a dialog that
            // shows only a spinner.
            progressDialog = ProgressDialog.show(activity, null, null);
            progressDialog.setContentView(new ProgressBar(activity));
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
        }
    }

    /** Worker-friendly */
    @Override
    protected List<String> doInBackground(Void... params) {
        return addInBackground(params);
    }

    protected List<String> addInBackground(Void... params) {
        try {
            // The second argument is passed as null; the feed URL, HTML URL and title come from
            // the picked subscription.
            fragment.getDiggApplication().getRepository().addSubscription(subscription.getFeedUrl(), null, subscription.getHtmlUrl(), subscription.getTitle());
            // The sync follows the add so that getSubscribedFeedIds includes the new feed.
            fragment.getDiggApplication().getRepository().syncSubscriptions();
            return fragment.getSubscribedFeedIds();
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
            // Unlike the add-all task, detachment is stored as an error here, so showResult shows
            // the failure toast.
            error = e;
        } catch (ApiException e) {
            e.printStackTrace();            
            error = e;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(List<String> result) {
        showResult(result);
    }
    
    protected void showResult(List<String> result) {
        try {
            if (error != null || result == null) {
                Toast.makeText(fragment.getAttachedActivity(), String.format("%s not added due to an error", subscription.getTitle()), Toast.LENGTH_SHORT).show();
            } else {
                // On success the adapter receives the refreshed ids so the row shows as
                // subscribed.
                fragment.adapter.setSubscribedUrls(result);
                fragment.getAttachedActivity().supportInvalidateOptionsMenu();
            }
            // The flag is cleared and the menu re-prepared on both outcomes, which removes the
            // spinner action view.
            fragment.adding = false;
            fragment.getAttachedActivity().supportInvalidateOptionsMenu();
            progressDialog.dismiss();
        } catch (ActivityDetachedException e) {
            Log.w(SourceCategoriesDetailsFragment.TAG, e.getMessage(), e);
        }
    }

}
