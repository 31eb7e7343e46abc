/*
 * Click listener that asks the drawer activity to sync its subscriptions each time the view is
 * clicked.
 */
package com.oblato.activities;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {

	final DrawerActivity activity;

	DrawerClickListener(final DrawerActivity drawerActivity) {
		this.activity = drawerActivity;
	}

	@Override
	public void onClick(final View v) {
		activity.syncSubscriptions();
	}

}
