package com.melrifen.android.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Helper class containing useful methods to easily operate an OAuth login from an Activity.
 */
public class OAuthUtils {

	@SuppressWarnings("unused")
	private static final String tag = OAuthUtils.class.getSimpleName();

	/**
	 * Starts the login asynchronously and opens the login browser.
	 * 
	 * @param context
	 * @param name
	 * @param factoryClass
	 * @param authMethod
	 */
	public static <T extends AuthServiceFactory> void startLogin(Context context, String name,
			Class<T> factoryClass, AuthMethod authMethod) {
		// Runs login on a background task. An AuthException there is reported by starting the
		// context's own class with an error intent.
		new ContextLoginTask(context, name, factoryClass, authMethod).executeCompat();
	}

	/**
	 * Initiates the login and opens a Browser for the user to authorize the application.
	 * 
	 * @param context
	 * @param name
	 * @param factoryClass
	 * @param authMethod
	 * @throws AuthException
	 */
	public static <T extends AuthServiceFactory> void login(Context context, String name,
			Class<T> factoryClass, AuthMethod authMethod) throws AuthException {
		try {
			// The factory class needs an accessible no-argument constructor. Otherwise newInstance
			// fails and the error is rethrown as AuthException.
			AuthServiceFactory factory = factoryClass.newInstance();
			AuthService service = factory.createService(name);

			switch (authMethod) {
			case OAUTH_BROWSER:
				// The created service must implement OAuthService. A ClassCastException here is
				// not wrapped in AuthException.
				OAuthService oAuthService = (OAuthService) service;
				// The callback URI must use the scheme that isOAuthIntent checks, or the browser
				// redirect never reaches OAuthActivity.
				String requestToken = oAuthService
						.getRequestToken(buildUri(name));

				String url = oAuthService.getAuthorizationUrl(
						requestToken, buildUri(name));

				// State is saved before the browser opens because the callback arrives in
				// OAuthActivity. That activity reads the state back by service name in
				// loginActivity.
				saveRequestToken(context, name, requestToken);
				saveServiceFactoryClass(context, name, factoryClass);
				// The caller's own class later receives the login result intent.
				saveCallbackActivity(context, name, context.getClass());

				// setFlags replaces all flags. No FLAG_ACTIVITY_NEW_TASK is added, so the context
				// is expected to be an Activity.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				browserIntent.setData(Uri.parse(url));
				context.startActivity(browserIntent);
				break;
			default:
				break;
			}
		} catch (InstantiationException e) {
			throw new AuthException(e);
		} catch (IllegalAccessException e) {
			throw new AuthException(e);
		}
	}

	/**
	 * Starts the activity login asynchronously.
	 * 
	 * @param activity
	 * @param name
	 */
	public static void startActivityLogin(Activity activity, String name) {
		new ActivityLoginTask(activity, name).executeCompat();
	}

	/**
	 * Retrieves the login data of the user and passes them to the saved callback activity.
	 * 
	 * @param activity
	 * @param name
	 * @throws AuthException
	 */
	public static void loginActivity(Activity activity, String name) throws AuthException {
		// If login saved nothing for this name, getServiceFactoryClass returns null and the
		// callback is reported as AuthException.
		try {
			Context context = activity;
			Class<? extends AuthServiceFactory> factoryClass = getServiceFactoryClass(context, name);
			if (factoryClass == null) {
				throw new AuthException();
			}
			AuthServiceFactory factory = factoryClass.newInstance();
			AuthService service = factory.createService(name);
			OAuthService oAuthService = (OAuthService) service;

			String requestToken = getRequestToken(context, name);
			// The saved request token is passed on. It is null if none was stored under
			// this name.
			String[] loginData = oAuthService.getLoginData(requestToken);

			Class<?> callbackActivity = getCallbackActivity(context, name);
			Intent loginDataIntent = createLoginIntent(context, callbackActivity, name, loginData);
			// Finishing removes this activity, so back navigation does not return to it.
			activity.startActivity(loginDataIntent);
			activity.finish();
		} catch (InstantiationException e) {
			throw new AuthException(e);
		} catch (IllegalAccessException e) {
			throw new AuthException(e);
		}
	}

	/**
	 * Gets the request token that was returned by the social server when beginning the
	 * authentication process, stored under the service name.
	 * 
	 * @param context
	 * @param name
	 * @return requestToken
	 */
	public static String getRequestToken(Context context, String name) {
		// All saved state lives in this private preferences file, with keys prefixed by the
		// service name.
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		String key = prefixKey("oauthRequestToken", name);
		return prefs.getString(key, null);
	}

	/**
	 * Saves the request token under the service name.
	 * 
	 * @param context
	 * @param name
	 * @param requestToken
	 */
	public static void saveRequestToken(Context context, String name, String requestToken) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefixKey("oauthRequestToken", name), requestToken);
		// commit writes synchronously, so the token is stored before login goes on to open the
		// browser.
		editor.commit();
	}

	/**
	 * Gets the callback activity that runs after the authentication is complete.
	 * 
	 * @param context
	 * @param name
	 * @return callbackActivity
	 */
	public static Class<?> getCallbackActivity(Context context, String name) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		String callbackClassName = prefs.getString(
				prefixKey("callbackActivity", name), null);
		Class<?> callbackActivity = null;
		if (callbackClassName != null) {
			try {
				// A missing entry yields null. A stored name that no longer resolves to a class is
				// rethrown unchecked.
				callbackActivity = Class.forName(callbackClassName);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return callbackActivity;
	}

	/**
	 * Saves the local callback activity that follows in the application, after the authentication
	 * process.
	 * 
	 * @param context
	 * @param name
	 * @param callbackActivity
	 */
	public static void saveCallbackActivity(Context context, String name, Class<?> callbackActivity) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefixKey("callbackActivity", name), callbackActivity.getName());
		editor.commit();
	}

	/**
	 * Gets the service factory class saved for the service.
	 * 
	 * @param context
	 * @param name
	 * @return the factory class
	 */
	@SuppressWarnings("unchecked")
	public static Class<AuthServiceFactory> getServiceFactoryClass(Context context, String name) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		String className = prefs.getString(prefixKey("authServiceFactoryClass", name),
				null);
		Class<AuthServiceFactory> result = null;
		if (className != null) {
			try {
				// The stored name is not checked against AuthServiceFactory here. A mismatch
				// surfaces only when the instance is used.
				result = (Class<AuthServiceFactory>) Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	/**
	 * Saves the local service factory used for authentication during the process.
	 * 
	 * @param context
	 * @param name
	 * @param factoryClass
	 */
	public static void saveServiceFactoryClass(Context context, String name,
			Class<?> factoryClass) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.melrifen.android.auth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefixKey("authServiceFactoryClass", name), factoryClass.getName());
		editor.commit();
	}

	/**
	 * Builds the callback URI of the application for a particular service.
	 * 
	 * @param name
	 * @return String
	 */
	public static String buildUri(String name) {
		return String.format("%s://%s", "com.melrifen.android.oauth", name);
	}

	/**
	 * Gets the service name from an Intent.
	 * 
	 * @param intent
	 * @return String
	 */
	public static String getServiceName(Intent intent) {
		// Throws NullPointerException if the intent carries no extras.
		return intent.getExtras().getString("authServiceName");
	}

	/**
	 * Gets the callback host from an Intent.
	 * 
	 * @param intent
	 * @return String
	 */
	public static String getCallbackHost(Intent intent) {
		// Requires intent data. Call isOAuthIntent first.
		return intent.getData().getHost();
	}

	/**
	 * Gets the login data extracted from an Intent.
	 * 
	 * @param intent
	 * @return String[]
	 */
	public static String[] getLoginData(Intent intent) {
		return intent.getExtras().getStringArray("loginData");
	}

	/**
	 * Creates a login intent in order to start an activity.
	 * 
	 * @param context
	 * @param destination
	 * @param name
	 * @param loginData
	 * @return Intent
	 */
	private static Intent createLoginIntent(Context context, Class<?> destination,
			String name, String[] loginData) {
		Intent intent = new Intent(context, destination);
		// REORDER_TO_FRONT brings a running instance of the destination forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("authServiceName", name);
		intent.putExtra("loginData", loginData);
		return intent;
	}

	/**
	 * Creates an error intent.
	 * 
	 * @param context
	 * @param destination
	 * @param name
	 * @param throwable
	 * @return Intent
	 */
	static Intent createErrorIntent(Context context, Class<?> destination,
			String name, Throwable throwable) {
		Intent intent = new Intent(context, destination);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("authServiceName", name);
		intent.putExtra("authError", String.valueOf(throwable));
		return intent;
	}

	/**
	 * Checks if the intent is a OAuth intent.
	 * 
	 * @param intent
	 * @return Boolean
	 */
	public static boolean isOAuthIntent(Intent intent) {
		Uri callbackUri = intent.getData();
		// Only the scheme is compared. The host is later taken as the service name.
		return (callbackUri != null && callbackUri.getScheme().equals("com.melrifen.android.oauth"));
	}

	public static boolean hasLoginData(Intent intent) {
		return intent.hasExtra("loginData");
	}

	/**
	 * Example: key oauthRequestToken with name foo gives foo.oauthRequestToken, so each service
	 * keeps its own entries.
	 */
	private static String prefixKey(String key, String name) {
		return name + "." + key;
	}
}
