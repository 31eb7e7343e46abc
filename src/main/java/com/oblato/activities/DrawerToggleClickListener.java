/*
 * Click listener that toggles the activity's sliding pane and left drawer together: both open when
 * the pane is closed, and both close otherwise.
 */
package com.oblato.activities;

import android.view.Gravity;
import android.view.View;

class DrawerToggleClickListener implements View.OnClickListener {

	final DrawerActivity activity;

	DrawerToggleClickListener(final DrawerActivity drawerActivity) {
		this.activity = drawerActivity;
	}

	@Override
	public void onClick(final View view) {
		// Only the pane's open state is checked, so the drawer follows the pane.
		if (!activity.slidingPane.isOpen()) {
			activity.slidingPane.openPane();
			activity.drawerLayout.openDrawer(Gravity.LEFT);
		} else {
			activity.slidingPane.closePane();
			activity.drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

}
