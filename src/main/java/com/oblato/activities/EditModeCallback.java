package com.oblato.activities;

import android.support.v7.d.a_2;
import android.view.Menu;
import android.view.MenuItem;

import com.diggreader.R;

/**
 * Entering edit mode installs the selection listeners; leaving it restores the normal ones.
 */
class EditModeCallback implements android.support.v7.d.b_2
{
    final DrawerActivity activity;

    EditModeCallback(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean b(final a_2 mode, final Menu menu)
    {
        activity.getMenuInflater().inflate(R.menu.drawer_activity_edit_mode, menu);
        return true;
    }

    @Override
    public boolean a(final a_2 mode, final Menu menu)
    {
        activity.useSelectionListeners();
        return true;
    }

    @Override
    public boolean a(final a_2 mode, final MenuItem item)
    {
        activity.deleteSelected();
        // Every menu item triggers deleteSelected; the item itself is not inspected.
        return false;
    }

    @Override
    public void a(final a_2 mode)
    {
        activity.useNormalListeners();
    }
}
