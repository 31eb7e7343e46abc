/*
 * When a folder is clicked, expands its group in the activity's list view if it is collapsed, or
 * collapses it if it is expanded.
 */
package com.oblato.activities;

import com.oblato.adapters.OnFolderClickListener;

class GroupToggleListener implements OnFolderClickListener
{
    final DrawerActivity activity;

    GroupToggleListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFolderClick(final int groupPosition)
    {
        if (activity.listView.isGroupExpanded(groupPosition)) {
            activity.listView.collapseGroup(groupPosition);
        } else {
            activity.listView.expandGroup(groupPosition);
        }
    }
}
