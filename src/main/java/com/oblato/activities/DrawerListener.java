/*
 * Mirrors sliding pane events onto the left drawer. When the pane closes, any selection is ended,
 * the drawer is closed and the options menu is rebuilt. When the pane opens, the menu is rebuilt,
 * the drawer is opened and the toggle is notified. Slide offsets are forwarded to the toggle
 * against the drawer layout.
 */
package com.oblato.activities;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.View;

class DrawerListener implements SlidingPaneLayout.PanelSlideListener
{
    final DrawerActivity activity;

    DrawerListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPanelClosed(final View drawerView)
    {
        activity.finishSelection();
        activity.drawerLayout.closeDrawer(Gravity.LEFT);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPanelOpened(final View drawerView)
    {
        activity.supportInvalidateOptionsMenu();
        activity.drawerLayout.openDrawer(Gravity.LEFT);
        activity.drawerToggle.onDrawerOpened(activity.drawerLayout);
    }

    @Override
    public void onPanelSlide(final View drawerView, final float slideOffset)
    {
        activity.drawerToggle.onDrawerSlide(activity.drawerLayout, slideOffset);
    }
}
