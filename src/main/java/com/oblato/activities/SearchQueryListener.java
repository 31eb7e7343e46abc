/*
 * Handles a search submitted from the action bar. Without a network it only shows the no-internet
 * toast. Otherwise it opens SearchActivity with the query, marks search as expanded and rebuilds
 * the options menu.
 */
package com.oblato.activities;

import android.content.Intent;
import android.support.v7.widget.SearchView;

import com.oblato.task.NetworkUtils;

class SearchQueryListener implements SearchView.OnQueryTextListener
{
    final DrawerActivity activity;

    SearchQueryListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(final String query)
    {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.getDiggApplication().showNoInternetToast(activity);
        } else {
            final Intent intent = new Intent(activity.getBaseContext(), SearchActivity.class);
            // The query travels to SearchActivity as an extra under this fixed key.
            intent.putExtra("qjmbqxjothucoeguyo589870", query);
            activity.startActivity(intent);
            activity.searchExpanded = true;
            activity.supportInvalidateOptionsMenu();
        }
        // Returning true marks the submit as handled, whether or not a search was started.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query)
    {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }
}
