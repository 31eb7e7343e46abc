package com.melrifen.android.fragment;

import android.support.v4.a.au;
import android.support.v7.a.e;

/**
 * Base class for fragments that gives access to their attached activity.
 */
public abstract class BaseSupportFragment extends au {

	/**
	 * Return the Activity of this Fragment.
	 * 
	 * @throws ActivityDetachedException
	 *             Thrown if the activity is null.
	 */
	public e getAttachedActivity() throws ActivityDetachedException {
		// Throws ClassCastException if the attached activity is not an e.
		e activity = (e) super.getActivity();

		// A null activity becomes a checked exception, so callers must handle the detached case.
		if (activity == null) {
			throw new ActivityDetachedException();
		}

		return activity;
	}

}
