/*
 * Toggles selection of a clicked group row, using its flat list position, but only when the
 * activity allows that view to be selected.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.ExpandableListView;

class GroupLongClickListener implements android.widget.ExpandableListView.OnGroupClickListener
{
    final DrawerActivity activity;

    GroupLongClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View view, final int groupPosition,
                                final long id)
    {
        if (activity.canSelect(view)) {
            final int position = parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            activity.toggleSelection(position, view);
        }
        // The click is consumed whether or not a toggle happened, so the list does not expand or
        // collapse the group itself.
        return true;
    }
}
