/*
 * On a long press of a selectable row, starts selection mode and then toggles that row at its
 * adapter position. The press is always reported as consumed.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.AdapterView;

class ItemActionLongClickListener implements AdapterView.OnItemLongClickListener
{
    final DrawerActivity activity;

    ItemActionLongClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        if (activity.canSelect(view)) {
            activity.startSelection();
            activity.toggleSelection(position, view);
        }
        return true;
    }
}
