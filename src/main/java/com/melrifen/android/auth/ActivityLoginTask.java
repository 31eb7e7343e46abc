package com.melrifen.android.auth;

import android.app.Activity;
import android.content.Intent;

import com.oblato.task.CompatAsyncTask;

/**
 * Completes the login from OAuthActivity in the background. On AuthException it sends an error
 * intent to the saved callback activity, if any, and finishes.
 */
final class ActivityLoginTask extends CompatAsyncTask<Void, Void, Void> {
	final Activity activity;
	final String serviceName;

	ActivityLoginTask(Activity activity, String name) {
		this.activity = activity;
		this.serviceName = name;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			OAuthUtils.loginActivity(activity, serviceName);
		} catch (AuthException authException) {
			Class callbackActivity = OAuthUtils.getCallbackActivity(
					activity, serviceName);
			// Nothing is saved for a name login never ran for; then no activity awaits the error.
			if (callbackActivity != null) {
				Intent errorIntent = OAuthUtils.createErrorIntent(
						activity, callbackActivity, serviceName, authException);
				activity.startActivity(errorIntent);
			}
			activity.finish();
		}
		return null;
	}
}
