package com.oblato.activities;

import android.view.View;

/**
 * Passes every drawer event to drawerToggle; the two single-view callbacks then also call
 * slidingPane, toggle first.
 */
class DrawerEventListener implements android.support.v4.widget.r
{
    final DrawerActivity activity;

    DrawerEventListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(View drawerView, float slideOffset)
    {
        activity.drawerToggle.a(drawerView, slideOffset);
    }

    @Override
    public void a(View drawerView)
    {
        activity.drawerToggle.a(drawerView);
        activity.slidingPane.b();
    }

    @Override
    public void b(View drawerView)
    {
        activity.drawerToggle.b(drawerView);
        activity.slidingPane.c();
    }

    @Override
    public void a(int newState)
    {
        activity.drawerToggle.a(newState);
    }
}
