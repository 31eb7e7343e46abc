/*
 * Click listener that resets the add-subscription activity's search each time the view is clicked.
 */
package com.oblato.activities;

import android.view.View;

class SubscriptionClickListener implements View.OnClickListener {

	final AddSubscriptionActivity activity;

	SubscriptionClickListener(final AddSubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetSearch();
	}

}
