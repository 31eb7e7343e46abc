/*
 * Toggles selection of a long-pressed row when the activity allows it, without starting selection
 * mode itself. The long press is always reported as consumed.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final DrawerActivity activity;

    ItemLongClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        if (activity.canSelect(view)) {
            activity.toggleSelection(position, view);
        }
        return true;
    }
}
