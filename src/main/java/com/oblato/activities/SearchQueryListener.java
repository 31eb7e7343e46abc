package com.oblato.activities;

import android.content.Intent;
import android.support.v7.widget.bb;

import com.oblato.task.NetworkUtils;

class SearchQueryListener implements bb
{
    final DrawerActivity activity;

    SearchQueryListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean a(final String query)
    {
        // With no network, only a toast is shown and no search activity starts.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.getDiggApplication().showNoInternetToast(activity);
        } else {
            final Intent i = new Intent(activity.getBaseContext(), SearchActivity.class);
            i.putExtra("qjmbqxjothucoeguyo589870", query);
            activity.startActivity(i);
            // Set before the menu is invalidated so the rebuilt menu sees it.
            activity.searchExpanded = true;
            activity.supportInvalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean b(final String query)
    {
        return false;
    }
}
