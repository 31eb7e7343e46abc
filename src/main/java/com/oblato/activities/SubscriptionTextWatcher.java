/*
 * Watches the subscription search field. Clearing it pops the search fragment off the back stack
 * and resets the search, while any text shows the clear button. Only afterTextChanged acts.
 */
package com.oblato.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SubscriptionTextWatcher implements TextWatcher {

	final AddSubscriptionActivity activity;

	SubscriptionTextWatcher(final AddSubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (s == null || s.length() == 0) {
			// Pops only when a search fragment exists and the back stack has an entry, so clearing
			// the field before any search does nothing.
			if (activity.searchFragment != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				activity.getSupportFragmentManager().popBackStack();
				activity.resetSearch();
			}
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
	}

}
