/*
 * Handles the search key on the search activity's input. Without network it shows the no-internet
 * toast. Otherwise it stores the typed text as the activity's query and, if that text is not
 * blank, shows the custom view and the results fragment.
 */
package com.oblato.activities;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.oblato.task.NetworkUtils;

import org.apache.commons.lang3.StringUtils;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchActivity activity;

	SearchEditorActionListener(final SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				activity.getDiggApplication().showNoInternetToast(activity);
			} else {
				// The query is stored even when blank, but results are shown only for non-blank
				// text.
				activity.query = v.getText().toString();
				if (!StringUtils.isEmpty(activity.query.trim())) {
					activity.customView.setVisibility(View.VISIBLE);
					activity.showResultsFragment();
				}
			}
		}
		// Returning true consumes every editor action, including those that are not search.
		return true;
	}

}
