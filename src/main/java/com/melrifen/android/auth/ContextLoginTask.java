/*
 * Runs the first half of an OAuth login off the main thread, as started by OAuthUtils.startLogin:
 * login fetches a request token, saves state under the service name and opens the browser.
 */
package com.melrifen.android.auth;

import android.content.Context;
import android.content.Intent;

import com.oblato.task.CompatAsyncTask;

final class ContextLoginTask extends CompatAsyncTask<Void, Void, Void> {
	final Context context;
	final String serviceName;
	final Class factoryClass;
	final AuthMethod authMethod;

	ContextLoginTask(Context context, String name, Class factoryClass, AuthMethod authMethod) {
		this.context = context;
		this.serviceName = name;
		this.factoryClass = factoryClass;
		this.authMethod = authMethod;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			OAuthUtils.login(context, serviceName, factoryClass, authMethod);
		} catch (AuthException authException) {
			// The error goes to the starting context's own class, because every AuthException from
			// login is thrown before the callback activity is saved.
			Intent errorIntent = OAuthUtils.createErrorIntent(
					context, context.getClass(), serviceName, authException);
			context.startActivity(errorIntent);
		}
		return null;
	}
}
