/*
 * Toggles selection of a clicked child row in the drawer's expandable list. Its group and child
 * indexes are turned into the row's flat list position before the activity is asked to toggle it.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.ExpandableListView;

class ChildLongClickListener implements ExpandableListView.OnChildClickListener
{
    final DrawerActivity activity;

    ChildLongClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition,
                                final int childPosition, final long id)
    {
        // Toggling works on flat positions, so the packed group/child position is mapped to the
        // row's index among all visible rows.
        final int position = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition,
                                                                                                     childPosition));
        activity.toggleSelection(position, view);
        // The click is always reported as handled.
        return true;
    }
}
