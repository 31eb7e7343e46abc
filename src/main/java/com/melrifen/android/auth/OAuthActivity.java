/*
 * Receives the browser redirect to the callback URI from OAuthUtils.buildUri, whose host is the
 * service name, and hands that name to a background ActivityLoginTask to finish the login.
 */
package com.melrifen.android.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Activity to receive the OAuth callback in the native browser.
 */
public class OAuthActivity extends AppCompatActivity {
	public static final String tag = OAuthActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A redirect to an already running instance arrives here instead of onCreate.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (OAuthUtils.isOAuthIntent(intent)) {
			OAuthUtils.startActivityLogin(this, OAuthUtils.getCallbackHost(intent));
		} else {
			Log.i(tag, "Cannot process intent: " + intent);
		}
	}
}
