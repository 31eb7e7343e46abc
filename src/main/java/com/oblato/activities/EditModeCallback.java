/*
 * Drives the drawer's edit action mode. Creating the mode inflates the edit menu, and preparing it
 * switches the activity to its selection listeners. Any action item deletes the current selection,
 * and ending the mode restores the normal listeners.
 */
package com.oblato.activities;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.diggreader.R;

class EditModeCallback implements ActionMode.Callback
{
    final DrawerActivity activity;

    EditModeCallback(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        activity.getMenuInflater().inflate(R.menu.drawer_activity_edit_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        activity.useSelectionListeners();
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
    {
        // The clicked item is not inspected, so every item in the edit menu triggers deletion.
        activity.deleteSelected();
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode)
    {
        activity.useNormalListeners();
    }
}
