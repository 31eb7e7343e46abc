/*
 * Settings screen that links and unlinks Google, Facebook and Twitter sign-ins and sends other
 * rows to sub-screens. A click on a login row goes from handlePreferenceClick to loginWithService.
 * If the user already uses that service, it asks to sign out. Otherwise it starts that service's
 * flow: a GoogleAuthActivity launched for result, a hidden Facebook LoginButton fed through
 * callbackManager, or the Twitter provider's dialog. Outcomes come back through onActivityResult
 * for Google, onAuthenticated for Facebook and onResult for Twitter, and each reaches
 * onLoginFinished, which syncs the user and rebuilds the rows. Flags set along the way decide, in
 * finish, which result code the caller gets.
 */
package com.oblato.activities.preferences;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.User;
import com.oblato.auth.FacebookAuthCallback;
import com.oblato.auth.FacebookAuthProvider;
import com.oblato.auth.GoogleAuthActivity;
import com.oblato.auth.LoginCallback;
import com.oblato.auth.TwitterAuthProvider;
import com.oblato.task.ApiKeyParts;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class PreferencesActivity extends PreferencesBaseActivity implements FacebookAuthCallback, LoginCallback {

    private static final String TAG = PreferencesActivity.class.getSimpleName();

    protected SharedPreferences preferences;

    FacebookAuthProvider facebookAuth;
    TwitterAuthProvider twitterAuth;

    /**
     * Holds each login service's row. setupPreferences fills it and refreshServiceStates walks it.
     * Each rebuild puts the new rows over the ones from the discarded screen.
     */
    private Map<AuthServices, LayoutPreference> servicePreferences = new HashMap<>();
    /**
     * One listener shared by both unread settings. It is built once with the activity, so it is
     * reused across screen rebuilds.
     */
    private Preference.OnPreferenceChangeListener changeListener = new SettingsChangeListener(this);

    /**
     * Created in setupFacebookLogin and never shown; loginWithService clicks it to start the
     * Facebook flow.
     */
    private LoginButton facebookLoginButton;
    /**
     * Receives every activity result that onActivityResult does not treat as a successful Google
     * login, so the Facebook SDK can complete its flow.
     */
    private CallbackManager callbackManager;
    /**
     * Once set, finish returns result 2 and drops the unread setting change flags.
     */
    boolean shouldSetResult;
    /**
     * finish reports this flag and the next one as extras under result 3, unless shouldSetResult
     * is set.
     */
    boolean showOnlyUnreadChanged;
    boolean showUnreadCountsChanged;
    /**
     * True when the start intent carried the boolean extra read in onCreate. The screen then keeps
     * only login rows and closes itself after a successful login.
     */
    private boolean launchedFromExtra;
    /**
     * Null until the first showProgress call builds it; after that the same overlay is shown and
     * hidden.
     */
    private ViewGroup progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.menu_settings));

        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(getString(R.string.menu_settings));

        invalidateOptionsMenu();

        facebookAuth = new FacebookAuthProvider(this);

        // Must run before any login click or activity result, since loginWithService and
        // onActivityResult use the button and callbackManager without null checks.
        setupFacebookLogin(savedInstanceState);

        // Read before setupPreferences, which uses it to decide whether to strip the non-login
        // groups.
        launchedFromExtra = getIntent().getBooleanExtra("456789rcgiujkxbmdiy6789", false);
        setupPreferences();
    }


    /**
     * Inflates the preference tree from XML and wires the rows. It runs again after sign-out and
     * after every login, following setPreferenceScreen(null). Each step must therefore survive a
     * repeat: the map entries are overwritten and a new Twitter provider replaces the old one.
     */
    private void setupPreferences() {
        // The file name must be set before inflating, so the XML rows use the same file that the
        // preferences field opens.
        getPreferenceManager().setSharedPreferencesName("grsgddfsfdshfgjghjghfghgbb");
        addPreferencesFromResource(R.xml.preferences);

        preferences = getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);

        GoogleLoginPreference googlePreference = (GoogleLoginPreference) findPreference("pref_key_login_google_button");
        FacebookLoginPreference facebookPreference = (FacebookLoginPreference) findPreference("pref_key_login_facebook_button");
        TwitterLoginPreference twitterPreference = (TwitterLoginPreference) findPreference("pref_key_login_twitter_button");

        servicePreferences.put(AuthServices.GOOGLE, googlePreference);
        servicePreferences.put(AuthServices.FACEBOOK, facebookPreference);
        servicePreferences.put(AuthServices.TWITTER, twitterPreference);

        //Removes non-login settings and shows only when the activity is opened normally
        if (launchedFromExtra) {
            PreferenceScreen parent = (PreferenceScreen) findPreference("preference_screen");
            Preference others = findPreference("preferences_other");
            parent.removePreference(others);
            Preference diggReaderPrefs = findPreference("preferences_digg_reader");
            parent.removePreference(diggReaderPrefs);
        } else {
            findPreference("pref_key_digg_reader_show_only_unread").setOnPreferenceChangeListener(changeListener);
            findPreference("pref_key_digg_reader_show_unread_counts").setOnPreferenceChangeListener(changeListener);
        }

        // Runs after the map is filled, so each of the three rows gets its state.
        refreshServiceStates();

        // Created last. onSaveInstanceState, Up and Back all call into it without null checks.
        twitterAuth = new TwitterAuthProvider(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An open Twitter dialog has its web view state saved, along with a marker key, so
        // onRestoreInstanceState can reopen it.
        if (twitterAuth.isAuthDialogShowing()) {
            twitterAuth.getWebView().saveState(outState);
            outState.putBoolean("ohxuoncuyqj9869l8fitxhoeuo868758cig", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The marker is present only if the dialog was open when state was saved. The dialog is
        // reopened first, then its web view state is restored.
        if (savedInstanceState.containsKey("ohxuoncuyqj9869l8fitxhoeuo868758cig")) {
            twitterAuth.showImmediately();
            twitterAuth.getWebView().restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int itemId = item.getItemId();
        // Up first closes an open Twitter dialog; with no dialog open, it leaves the screen.
        if (itemId == android.R.id.home) {
            if (hasPendingTwitterFlow()) {
                cancelTwitterFlow();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open Twitter dialog and hides the overlay instead of leaving the screen.
        if (hasPendingTwitterFlow()) {
            cancelTwitterFlow();
            hideProgress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result hides the overlay, whichever flow showed it.
        if (resultCode == RESULT_CANCELED) {
            hideProgress();
        }

        // Request code 2 is the Google login started in loginWithService, and its data carries
        // auth_success. Every other result, including a cancelled Google login, goes to
        // callbackManager.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            onLoginFinished(data.getExtras().getBoolean("auth_success"), AuthServices.GOOGLE);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Result 2 wins over result 3, which carries the unread setting flags as extras. If
        // neither applies, no result is set.
        if (shouldSetResult) {
            setResult(2);
        } else if(showOnlyUnreadChanged || showUnreadCountsChanged) {
            Intent intent = new Intent();
            intent.putExtra("dtcgfypuidgc876ypukxbmh", showOnlyUnreadChanged);
            intent.putExtra("qjkxbmbxkjeoeuidbhtcgfypejkxhc876f", showUnreadCountsChanged);
            setResult(3, intent);
        }
        super.finish();
    }

    @SuppressLint("NewApi")
    final void showProgress() {
        if (progressOverlay == null) {
            ViewGroup parentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

            ProgressBar pb = new ProgressBar(this);

            // semi-transparent white overlay holding the progress bar
            progressOverlay = new RelativeLayout(this);
            progressOverlay.setBackgroundColor(Color.argb(200, 255, 255, 255));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, parentView.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL, parentView.getId());
            progressOverlay.addView(pb, params);

            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(progressOverlay, rootParams);
        }

        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the overlay was never built or is already hidden.
     */
    private void hideProgress() {
        if (progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE) {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null key or any non-login key; handlePreferenceClick treats null as a
     * non-login row.
     */
    private AuthServices serviceFromKey(String key) {
        AuthServices service = null;
        if (key != null) {
            if (key.equals("pref_key_login_google_button")) {
                service = AuthServices.GOOGLE;
            } else if (key.equals("pref_key_login_facebook_button")) {
                service = AuthServices.FACEBOOK;
            } else if (key.equals("pref_key_login_twitter_button")) {
                service = AuthServices.TWITTER;
            }
        }
        return service;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The superclass result is ignored; the return value comes only from
        // handlePreferenceClick.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        return handlePreferenceClick(preference);
    }

    /**
     * Returns true only for the three login rows. The About, Account and Bookmarks rows open their
     * screens but still return false, as do all other keys and a null preference. The user is
     * loaded on every non-null click, before the key is checked.
     */
    public boolean handlePreferenceClick(Preference preference) {
        boolean handled;
        if (preference == null) {
            handled = false;
        } else {
            String key = preference.getKey();
            User user = ((DiggApplication) getApplication()).getRepository().loadUser(getDiggApplication());
            AuthServices service = serviceFromKey(key);
            if (service != null) {
                loginWithService(service, user);
                handled = true;
            } else {
                if("pref_key_about".equals(key)) {
                    startActivity(new Intent(PreferencesActivity.this, PreferencesActivityAbout.class));
                } else if("pref_key_account_settings".equals(key)) {
                    startActivity(new Intent(PreferencesActivity.this, PreferencesActivityAccount.class));
                } else if("pref_key_services_settings".equals(key)) {
                    startActivity(new Intent(PreferencesActivity.this, PreferencesActivityBookmarks.class));
                }
                handled = false;
            }
        }
        return handled;
    }

    /**
     * With no network, only a toast appears. If the user is already signed in with this service,
     * sign-out is confirmed instead of logging in. Otherwise Google shows the overlay and waits
     * for request code 2, Facebook clicks the hidden button, and Twitter starts only once its
     * request token is ready.
     */
    private void loginWithService(AuthServices service, User user) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            getDiggApplication().showNoInternetToast(this);
        } else if (user != null && user.isLoggedInWith(service)) {
            confirmSignOut(service);
        } else {
            switch (service) {
                case GOOGLE:
                    showProgress();
                    startActivityForResult(new Intent(PreferencesActivity.this, GoogleAuthActivity.class),
                            2);
                    break;
                case FACEBOOK:
                    facebookLoginButton.performClick();
                    break;
                case TWITTER:
                    if (twitterAuth.isRequestTokenReady()) {
                        startTwitterLogin();
                    } else {
                        Toast.makeText(this, R.string.preferences_account_twitter_cannot_login, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startTwitterLogin() {
        twitterAuth.startLogin();
    }

    private void confirmSignOut(final AuthServices service) {
        // With only one linked account, the warning is the sign-out text. Otherwise it is the
        // unlink text, formatted with the service name, for example TWITTER becomes Twitter. Yes
        // hands both facts to AuthServiceClickListener; No only closes the dialog.
        boolean isLastLinkedAccount = (getDiggApplication().getRepository().loadUser(getDiggApplication()).getNumberOfLoggedAccount() == 1);
        String confirmText = isLastLinkedAccount ? getString(R.string.sign_out_warning) : String.format(getString(R.string.unlink_confirm), StringUtils.capitalize(service.toString().toLowerCase(Locale.getDefault())));
        new AlertDialog.Builder(this).setMessage(confirmText)
                .setPositiveButton(
                        android.R.string.yes,
                        new AuthServiceClickListener(this, isLastLinkedAccount, service))
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }

    /**
     * Signs out of Facebook if it is linked, then logs out in the repository and clears the stored
     * data before resetting the API. Setting shouldSetResult makes finish return result 2. The
     * tree is rebuilt so the rows show the signed-out state.
     */
    final void signOut() {
        DiggApplication app = (DiggApplication) getApplication();
        if (app != null) {
            User user = app.getRepository().loadUser(getDiggApplication());
            if (user != null && user.isLoggedInWithFacebook()) {
                facebookAuth.signOut();
            }
        }

        app.getRepository().logout(app);
        // Removes the three key parts and both unread settings. commit writes synchronously, so
        // they are gone before resetApi runs.
        preferences.edit().remove(ApiKeyParts.keyPartB).remove(ApiKeyParts.keyPartA).remove(ApiKeyParts.keyPartC)
                   .remove("pref_key_digg_reader_show_only_unread")
                   .remove("pref_key_digg_reader_show_unread_counts")
                   .commit();
        app.getRepository().resetApi(app);
        shouldSetResult = true;

        setPreferenceScreen(null);
        setupPreferences();
        Toast.makeText(this, R.string.sign_out_success, Toast.LENGTH_SHORT).show();
    }

    void unlinkService(AuthServices service) {
        // Only starts DisconnectServiceTask; the unlink itself runs in that task.
        new DisconnectServiceTask(this, service).executeCompat(new Void[0]);
    }

    private void setupFacebookLogin(Bundle savedInstanceState){
        // The button is added to the content but kept GONE. It asks for the email and
        // public_profile read permissions.
        facebookLoginButton = new LoginButton(this);
        facebookLoginButton.setVisibility(View.GONE);
        List<String> permissions = Arrays.asList("email", "public_profile");
        facebookLoginButton.setReadPermissions(permissions);

        // initialize Facebook callback.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
        addContentView(facebookLoginButton,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onAuthenticated(String accessToken) {
        // The token goes under keyPartC and reaches the repository as its session token only if
        // the write committed. A null token counts as failure.
        if (accessToken != null) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(ApiKeyParts.keyPartC, accessToken);
            if (editor.commit()) {
                getDiggApplication().getRepository().setSessionToken(accessToken);
            }
        } else {
            Log.w(TAG, "Facebook failed to connect. Access token is null.");
        }

        onLoginFinished(accessToken != null, AuthServices.FACEBOOK);
    }

    @Override
    public void onResult(Boolean result) {
        // Clears the title-bar spinner and resets the Twitter provider before the outcome is
        // reported.
        setProgressBarIndeterminateVisibility(false);

        twitterAuth.reset();

        onLoginFinished(result, AuthServices.TWITTER);
    }

    /**
     * Syncs the user, rebuilds the tree, hides the overlay and toasts the outcome. When launched
     * with the login-only extra, a success closes the screen at once with result 2 through
     * super.finish, skipping this class's finish; a failure leaves the screen open. Otherwise
     * shouldSetResult is set whether or not login succeeded, so finish later returns result 2.
     */
    private void onLoginFinished(Boolean success, AuthServices service) {
        getDiggApplication().getRepository().syncUser(getDiggApplication());

        setPreferenceScreen(null);
        setupPreferences();

        hideProgress();

        onServiceLoginResult(success, service);

        refreshServiceStates();

        if (launchedFromExtra) {
            if (success) {
                setResult(2);
                super.finish();
            }
        } else {
            shouldSetResult = true;
        }
    }

    /**
     * True while the Twitter authorization dialog is on screen; Up and Back check it before
     * leaving.
     */
    private boolean hasPendingTwitterFlow() {
        return twitterAuth.isAuthDialogShowing();
    }

    private void cancelTwitterFlow() {
        if (twitterAuth.isAuthDialogShowing()) {
            twitterAuth.hide();
        }
    }

    private String serviceName(AuthServices service) {
        // Lower-cases with the default locale, then capitalizes the first letter, for example
        // GOOGLE becomes Google.
        return StringUtils.capitalize(service.toString().toLowerCase(Locale.getDefault()));
    }

    final void showSignOutError(AuthServices service) {
        Toast.makeText(this, String.format("Cannot sign out from %s. Try later.", serviceName(service)), Toast.LENGTH_LONG).show();
    }

    /**
     * The string resource is used as a format string, with the service's display name as its only
     * argument.
     */
    private void showServiceToast(int resId, AuthServices service) {
        Toast.makeText(this, String.format(getString(resId), serviceName(service)), Toast.LENGTH_LONG).show();
    }

    private void onServiceLoginResult(boolean success, AuthServices service) {
        // A failed Twitter login also resets the provider. Every outcome then shows a long toast.
        if (!success && service == AuthServices.TWITTER) {
            twitterAuth.reset();
        }

        showServiceToast(success ? R.string.service_login_success : R.string.service_login_error, service);
    }

    /**
     * Updates the states (enabled/disabled, summary, etc.) of the
     * {@link android.preference.Preference}s which represent service choices (Google, Facebook, Twitter).
     */
    final void refreshServiceStates() {
        User user = getDiggApplication().getRepository().loadUser(getDiggApplication());
        for (Map.Entry<AuthServices, LayoutPreference> entry : servicePreferences.entrySet()) {
            AuthServices service = entry.getKey();
            LayoutPreference preference = entry.getValue();

            // Each row starts enabled and visible, with an empty summary. A row for a service the
            // user is linked to is hidden, with the account name as its summary. If the user is
            // signed in through some other service, the row is disabled and hidden. With no user,
            // all rows stay shown.
            String summary = "";
            preference.setEnabled(true);
            preference.setVisible(true);
            if (user != null && user.isLoggedInWith(service)) {
                summary = user.getName(service);
                preference.setVisible(false);
            } else if(user != null && user.isLoggedIn()){
                preference.setEnabled(false);
                preference.setVisible(false);
            }

            preference.setSummary(summary);
        }
    }

}
