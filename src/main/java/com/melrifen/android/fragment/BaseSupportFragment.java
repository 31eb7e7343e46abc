package com.melrifen.android.fragment;

import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base class for fragments that gives access to their attached activity.
 */
public abstract class BaseSupportFragment extends ListFragment {

	/**
	 * Return the Activity of this Fragment.
	 * 
	 * @throws ActivityDetachedException
	 *             Thrown if the activity is null.
	 */
	public AppCompatActivity getAttachedActivity() throws ActivityDetachedException {
		// Throws ClassCastException if the attached activity is not an AppCompatActivity.
		AppCompatActivity activity = (AppCompatActivity) super.getActivity();

		// A null activity becomes a checked exception, so callers must handle the detached case.
		if (activity == null) {
			throw new ActivityDetachedException();
		}

		return activity;
	}

}
