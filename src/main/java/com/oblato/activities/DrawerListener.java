package com.oblato.activities;

import android.support.v4.widget.be;
import android.view.Gravity;
import android.view.View;

/**
 * Relays drawer callbacks to the owning activity; drawerLayout and drawerToggle must be set before
 * any callback arrives.
 */
class DrawerListener implements be
{
    final DrawerActivity activity;

    DrawerListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void b(final View drawerView)
    {
        // Selection mode ends before the menu is invalidated.
        activity.finishSelection();
        activity.drawerLayout.e(Gravity.LEFT);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void a(final View drawerView)
    {
        activity.supportInvalidateOptionsMenu();
        activity.drawerLayout.d(Gravity.LEFT);
        activity.drawerToggle.a(activity.drawerLayout);
    }

    @Override
    public void a(final View drawerView, final float slideOffset)
    {
        activity.drawerToggle.a(activity.drawerLayout, slideOffset);
    }
}
