/*
 * Sets the action bar icon to the home logo when the search item expands. Returning true from both
 * callbacks lets expansion and collapse go ahead.
 */
package com.oblato.activities;

import android.view.MenuItem;

import com.diggreader.R;

class SearchExpandListener implements MenuItem.OnActionExpandListener
{
    final DrawerActivity activity;

    SearchExpandListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(final MenuItem item)
    {
        activity.getSupportActionBar().setIcon(R.drawable.home_logo);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item)
    {
        return true;
    }
}
