/*
 * Adds every not-yet-subscribed source in one folder as a background task for
 * SourceCategoriesDetailsFragment. onPreExecute raises the fragment's adding flag, refreshes its
 * options menu and shows a bare spinner dialog. The background step imports the missing
 * subscriptions under the folder's name, syncs, and returns the refreshed list of subscribed feed
 * ids. showResult then toasts success or failure, gives the ids to the adapter on success, clears
 * the flag, refreshes the menu again and dismisses the spinner.
 */
package com.oblato.feed;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblato.api.ApiException;
import com.oblato.api.model.Subscription;
import com.oblato.data.DataManager;
import com.oblato.task.CompatAsyncTask;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.List;
import java.util.Vector;

class AddAllSourcesTask extends CompatAsyncTask<Void, Void, List<String>> {

    /**
     * Supplies the folder, the adapter, repository access and the adding flag that
     * onPrepareOptionsMenu reads.
     */
    final SourceCategoriesDetailsFragment fragment;
    /**
     * Created in onPreExecute and dismissed at the end of showResult.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the background step only when the repository throws ApiException, and read later in
     * showResult on the UI thread.
     */
    Exception error;

    AddAllSourcesTask(SourceCategoriesDetailsFragment fragment) {
        this.fragment = fragment;
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        try {
            android.support.v7.app.AppCompatActivity activity = fragment.getAttachedActivity();
            // The flag is set before the menu is invalidated so that onPrepareOptionsMenu swaps
            // the add-all item for a refresh action view.
            fragment.adding = true;
            activity.invalidateOptionsMenu();
            // The dialog is shown with no title or message, and its content is then replaced by a
            // lone ProgressBar.
            progressDialog = ProgressDialog.show(activity, null, null);
            progressDialog.setContentView(new ProgressBar(activity));
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
        }
    }

    /** Worker-friendly */
    @Override
    protected List<String> doInBackground(Void... params) {
        return addAllInBackground(params);
    }

    protected List<String> addAllInBackground(Void... params) {
        try {
            // Only subscriptions the adapter does not yet mark as subscribed are collected; for
            // example, a folder of 5 with 2 already subscribed imports 3.
            List<Subscription> toSubscribe = new Vector<Subscription>();
            for (Subscription subscription : fragment.folderSubscriptions.getSubs()) {
                if (!fragment.adapter.isSubscribed(subscription)) {
                    toSubscribe.add(subscription);
                }
            }
            
            try {
                DataManager dataManager = fragment.getDiggApplication().getRepository();
                dataManager.importSubscriptions(toSubscribe, fragment.folderSubscriptions.getName());
                // The sync runs after the import so that getSubscribedFeedIds returns ids that
                // include the new sources.
                dataManager.syncSubscriptions();
                return fragment.getSubscribedFeedIds();
            } catch (ApiException e) {
                e.printStackTrace();
                error = e;
            }
        } catch (ActivityDetachedException e) {
            // A detached activity is only logged and error stays null, but the null return still
            // makes showResult report a failure.
            Log.w(SourceCategoriesDetailsFragment.TAG, e.getMessage(), e);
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
            String message;
            // Either condition leads to the error toast, because a detached activity during the
            // background step gives a null result while error stays null.
            if (error != null || result == null) {
                message = String.format("Sources from %s not added due to an error", fragment.folderSubscriptions.getName());
            } else {
                message = String.format("All %s sources added", fragment.folderSubscriptions.getName());
                // The adapter gets the new ids only on success, so its subscribed marks are
                // refreshed only then.
                fragment.adapter.setSubscribedUrls(result);
            }
            Toast.makeText(fragment.getDiggApplication(), message, Toast.LENGTH_SHORT).show();
            // Clearing the flag and re-preparing the menu removes the spinner action view, or
            // hides the item once countUnsubscribed reaches 0.
            fragment.adding = false;
            fragment.getAttachedActivity().supportInvalidateOptionsMenu();
            progressDialog.dismiss();
        } catch (ActivityDetachedException e) {
            e.printStackTrace();
        }
    }
}
