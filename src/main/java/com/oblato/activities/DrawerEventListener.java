/*
 * Forwards each DrawerLayout event to the activity's drawer toggle. On open or close it also opens
 * or closes the sliding pane, so the pane follows the drawer's state.
 */
package com.oblato.activities;

import android.view.View;

class DrawerEventListener implements android.support.v4.widget.DrawerLayout.DrawerListener
{
    final DrawerActivity activity;

    DrawerEventListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        activity.drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        activity.drawerToggle.onDrawerOpened(drawerView);
        // The pane is opened only after the toggle has been told the drawer opened.
        activity.slidingPane.openPane();
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        activity.drawerToggle.onDrawerClosed(drawerView);
        activity.slidingPane.closePane();
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
        activity.drawerToggle.onDrawerStateChanged(newState);
    }
}
