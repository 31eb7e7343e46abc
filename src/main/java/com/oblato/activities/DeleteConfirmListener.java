/*
 * Dialog button listener that hands the list of items it was built with to the activity for
 * deletion.
 */
package com.oblato.activities;

import android.content.DialogInterface;

import java.util.List;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final DrawerActivity activity;
    final List           items;

    DeleteConfirmListener(final DrawerActivity activity, final List items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // The pressed button is not checked, so any button this listener is attached to starts the
        // deletion.
        activity.deleteFeeds(items);
    }
}
