package com.melrifen.android.fragment;

/**
 * Exception thrown when a {@linkplain Activity} call is attempted while its running {@linkplain BaseFragment} is detached.
 */
public class ActivityDetachedException extends Exception {
	/**
	 * Signals that an {@link ActivityDetachedException} occurred.
	 */
	public ActivityDetachedException() {
		// Fixed message. The exception carries no cause or detail of the attempted call.
		super("Cannot complete task: activity detached.");
	}
}
