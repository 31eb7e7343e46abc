/*
 * Runs a subscription search when the search key is pressed with non-blank text, hiding the
 * keyboard first. Returning true consumes every editor action, so other actions do nothing.
 */
package com.oblato.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

class SubscriptionEditorActionListener implements TextView.OnEditorActionListener {

	final AddSubscriptionActivity activity;

	SubscriptionEditorActionListener(final AddSubscriptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		String query = v.getText().toString();
		// Trimming is used only for the blank check; the search receives the untrimmed text.
		if (actionId == EditorInfo.IME_ACTION_SEARCH &&
				!StringUtils.isEmpty(query.trim())) {
			activity.hideKeyboard();
			activity.search(query);
		}
		return true;
	}

}
