/*
 * Preference screen for linking and unlinking the bookmarking services listed by the
 * BookmarkManager, and for their auto-sync setting. Clicking a service row starts a login or asks
 * to confirm an unlink; login tasks report back through saveCredentials and showLoginResult. Every
 * redraw goes through refreshPreferences, which posts a RefreshBookmarksRunnable to the UI thread.
 * When signedIn is true the row summaries come from the signed-in user, otherwise from values
 * stored in this screen's private SharedPreferences file. The session store and bookmark manager
 * listeners are added in onCreate and removed in onDestroy.
 */
package com.oblato.activities.preferences;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.UpdateListener;
import com.oblato.api.model.User;
import com.oblato.auth2.BookmarkListener;
import com.oblato.auth2.BookmarkManager;
import com.oblato.auth2.Option;
import com.oblato.auth2.ServiceAuthProvider;
import com.oblato.auth2.ServiceType;
import com.oblato.data.DataManager;
import com.oblato.task.ApiKeyParts;
import com.oblato.task.NetworkUtils;
import com.oblato.task.PreferenceUtils;
import com.melrifen.android.auth.AuthMethod;
import com.melrifen.android.auth.OAuthUtils;
import com.diggreader.R;

import org.apache.commons.lang3.StringUtils;

public class PreferencesActivityBookmarks extends PreferencesBaseActivity implements
  OnSharedPreferenceChangeListener, UpdateListener, BookmarkListener {

  /**
   * The rest of each service row key is the option label with its first letter lowercased, so a
   * label "Pocket" gives "pref_key_service_pocket".
   */
  private static final String PREF_KEY_SERVICE = "pref_key_service_";

  /**
   * Same file the preference screen is bound to; saveCredentials also writes the service usernames
   * and tokens into it.
   */
  protected SharedPreferences preferences;

  //Login fields
  private EditText usernameField;
  /**
   * Both fields are replaced each time showLoginDialog inflates a dialog and are read by
   * submitLogin, so submitLogin needs a dialog to have been shown first.
   */
  private EditText passwordField;

  //boolean if user logged in already
  boolean signedIn;
  //reference to autosave checkbox
  Preference autoSyncPreference;
  //suppress process of autoSave change callbacks
  boolean suppressAutoSync = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The home button acts as up, which onOptionsItemSelected handles by finishing.
    ActionBar actionbar = getActionBar();
    actionbar.setHomeButtonEnabled(true);
    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setDisplayShowTitleEnabled(false);
    invalidateOptionsMenu();

    PreferenceManager pm = getPreferenceManager();
    // The file name must be set before addPreferencesFromResource, so the inflated preferences
    // read and write the same file that getSharedPreferences opens below.
    pm.setSharedPreferencesName("grsgddfsfdshfgjghjghfghgbb");
    addPreferencesFromResource(R.xml.preferences_service);

    preferences = getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);
    // Kept in a field because each refresh adds this row back to the services category and may
    // remove it again.
    autoSyncPreference = findPreference("pref_key_autosync");

    Intent intent = getIntent();
    // The launching intent can already carry login data; later intents arrive through onNewIntent.
    if (OAuthUtils.hasLoginData(intent)) {
      handleAuthIntent(intent);
    }

    // Registered here rather than in onResume, so session and bookmark updates keep arriving while
    // the screen is paused.
    getDiggApplication().getSessionStore().addUpdateListener(this);
    getDiggApplication().getBookmarkManager().addListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    DiggApplication application = getDiggApplication();
    // The login state is read again on every resume because RefreshBookmarksRunnable picks the
    // summary source from it.
    signedIn = application.getRepository().isLoggedIn(application);
    refreshPreferences();

    if (preferences != null) {
      // The change listener is active only between onResume and onPause, so auto-sync changes made
      // while paused start no AutoSaveTask.
      preferences.registerOnSharedPreferenceChangeListener(this);
    }
  }

  @Override
  protected void onPause() {
    if (preferences != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    super.onPause();
  }

  @Override
  protected void onDestroy() {
    getDiggApplication().getSessionStore().removeUpdateListener(this);
    getDiggApplication().getBookmarkManager().removeListener(this);
    super.onDestroy();
  }

  final void refreshPreferences() {
    // The work is posted with runOnUiThread, so listener callbacks and tasks can call this method
    // from any thread.
    runOnUiThread(new RefreshBookmarksRunnable(this));
  }

  /**
   * Fills each enabled service row with the username of the signed-in user for that type, but only
   * when the user holds a non-null token for it, and then sets the auto-sync checkbox from
   * user.isAutoSaves(). With no logged-in service the auto-sync row is removed instead.
   */
  final void updateAccountSummaries() {
    DiggApplication application = getDiggApplication();
    DataManager data = application.getRepository();
    User user = data.loadUser(application);
    BookmarkManager bookmarkManager = application.getBookmarkManager();
    if (bookmarkManager.hasLoggedInService()) {
      for (Option option : bookmarkManager.getServices()) {
        ServiceType service = option.getType();
        Preference state = findPreference(PREF_KEY_SERVICE + StringUtils.uncapitalize(option.getLabel()));
        // Rows for options that are not enabled keep the empty summary set by
        // resetServiceSummaries.
        if (state != null && option.isEnabled()) {

          if (user.getInstapaper().getToken() != null && service == ServiceType.INSTAPAPER) {
            state.setSummary(user.getInstapaper().getUsername());
          }

          if (user.getPocket().getToken() != null && service == ServiceType.POCKET) {
            state.setSummary(user.getPocket().getUsername());
          }

          if (user.getReadability().getToken() != null && service == ServiceType.READABILITY) {
            state.setSummary(user.getReadability().getUsername());
          }
        }
      }
      if (!suppressAutoSync) {
        PreferenceUtils.setPreferenceChecked(autoSyncPreference, user.isAutoSaves());
      }
    } else {
      // This removal is undone at the start of the next refresh, because resetServiceSummaries
      // adds the row back before this method runs.
      PreferenceCategory cat = (PreferenceCategory) findPreference("preferences_services");
      cat.removePreference(autoSyncPreference);
    }
  }

  /**
   * Counterpart of updateAccountSummaries for the signed-out case. The usernames stored by
   * saveCredentials are read from the local file and matched to rows by lowercased label, so
   * "Instapaper" matches "instapaper". The auto-sync checkbox takes the stored keyPartD boolean,
   * which defaults to false when absent. A username that was never stored leaves a null summary.
   */
  final void restoreServiceSummaries() {
    BookmarkManager bookmarkManager = getDiggApplication().getBookmarkManager();
    if (bookmarkManager.hasLoggedInService()) {
      String summaryPocket = preferences.getString(ApiKeyParts.keyPartEH, null);
      String summaryInstapaper = preferences.getString(ApiKeyParts.keyPartEI, null);
      String summaryReadability = preferences.getString(ApiKeyParts.keyPartEJ, null);
      for (Option option : bookmarkManager.getServices()) {
        String serviceName = StringUtils.uncapitalize(option.getLabel());
        Preference state = findPreference(PREF_KEY_SERVICE + serviceName);
        if (state != null && option.isEnabled()) {
          if (serviceName.equals("instapaper")) {
            state.setSummary(summaryInstapaper);
          }
          if (serviceName.equals("pocket")) {
            state.setSummary(summaryPocket);
          }
          if (serviceName.equals("readability")) {
            state.setSummary(summaryReadability);
          }
        }
        PreferenceUtils.setPreferenceChecked(autoSyncPreference, preferences.getBoolean(ApiKeyParts.keyPartD, false));
      }
    } else {
      PreferenceCategory cat = (PreferenceCategory) findPreference("preferences_services");
      cat.removePreference(autoSyncPreference);
    }
  }

  /**
   * Gives both summary methods a blank starting point: the auto-sync row is back in its category
   * and every service row summary is empty. It has to run before either of them, which is the
   * order RefreshBookmarksRunnable uses.
   */
  final void resetServiceSummaries() {
    PreferenceCategory cat = (PreferenceCategory) findPreference("preferences_services");
    cat.addPreference(autoSyncPreference);
    for (Option option : getDiggApplication().getBookmarkManager().getServices()) {
      Preference state = findPreference(PREF_KEY_SERVICE + StringUtils.uncapitalize(option.getLabel()));
      if (state != null) {
        state.setSummary("");
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home button closes this screen.
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    super.onPreferenceTreeClick(preferenceScreen, preference);

    if (preference == null) {
      return false;
    }

    // With no network a toast is shown and the click counts as handled before any login or unlink
    // can begin.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      getDiggApplication().showNoInternetToast(this);
      return true;
    }

    String key = preference.getKey();

    if (key.startsWith(PREF_KEY_SERVICE)) {
      // The key minus its prefix is capitalized back into the label that getService expects, so
      // "pref_key_service_pocket" gives "Pocket".
      String name = key.substring(PREF_KEY_SERVICE.length());
      //Get service name of the selected item
      name = StringUtils.capitalize(name);
      //Grab the corresponding service
      Option option = getDiggApplication().getBookmarkManager().getService(name);
      //Check whether that service is already logged in
      if (!option.isEnabled()) {
        // Only these three types start a login; any other type that is not enabled does nothing on
        // click.
        switch (option.getType()) {
          case POCKET:
            OAuthUtils.startLogin(this, option.getLabel(), ServiceAuthProvider.class, AuthMethod.OAUTH_BROWSER);
            break;
          case INSTAPAPER:
            showLoginDialog(this, option.getType());
            break;
          case READABILITY:
            showLoginDialog(this, option.getType());
            break;
        }
      } else {
        confirmUnlink(option);
      }
    }

    // A handled service click also returns false; only the no-network case returns true.
    return false;
  }

  /**
   * Yes hands the option to a ServiceLogoutListener, and no only dismisses the dialog.
   */
  private void confirmUnlink(Option option) {
    String pattern = getString(R.string.unlink_confirm);
    // unlink_confirm is used as a format pattern that takes the option label.
    String message = String.format(pattern, option.getLabel());

    AlertDialog dialog = new AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(android.R.string.yes, new ServiceLogoutListener(this, option))
      .setNegativeButton(android.R.string.no, null)
      .create();

    dialog.show();

  }

  /**
   * Each call inflates a new layout and replaces the field references from any earlier dialog. The
   * dialog is not cancelable, so it closes only through sign-in, which goes to
   * ServiceSelectListener, or through cancel, which goes to CancelClickListener.
   */
  private void showLoginDialog(Context ctx, ServiceType service) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.instapaper_dialog_fragment, null);
    usernameField = (EditText) layout.findViewById(R.id.username);
    passwordField = (EditText) layout.findViewById(R.id.password);

    if (service == ServiceType.INSTAPAPER) {
      // INSTAPAPER asks for an email in the username field; READABILITY keeps the hint set by the
      // layout.
      usernameField.setHint(R.string.email);
    }

    builder.setTitle(String.format(getResources().getString(R.string.preferences_dialog_title), getDiggApplication().getBookmarkManager().getServiceName(service)));
    builder.setView(layout).setCancelable(false).setPositiveButton(getResources().getString(R.string.preferences_dialog_sign_in), new ServiceSelectListener(this, service)).setNegativeButton(getResources().getString(R.string.preferences_dialog_cancel), new CancelClickListener(this));
    builder.create().show();

  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Only the auto-sync key starts a task, and not while suppressAutoSync is set, so code that
    // sets the flag can change the value without starting an AutoSaveTask.
    if (key.equals("pref_key_autosync") && !suppressAutoSync) {
      new AutoSaveTask(this).executeCompat(new Void[0]);
    }
  }

  /**
   * The username is what restoreServiceSummaries shows as the summary. Pocket stores two values
   * and ignores tokenSecret.
   */
  final void saveCredentials(String username, String token, String tokenSecret, ServiceType service) {
    // Each service writes its values under its own set of keys; for example, POCKET writes only
    // keyPartEH and keyPartFH.
    SharedPreferences.Editor editor = preferences.edit();
    switch (service) {
      case INSTAPAPER:
        editor.putString(ApiKeyParts.keyPartEI, username);
        editor.putString(ApiKeyParts.keyPartFI, token);
        editor.putString(ApiKeyParts.keyPartGI, tokenSecret);
        break;
      case POCKET:
        editor.putString(ApiKeyParts.keyPartEH, username);
        editor.putString(ApiKeyParts.keyPartFH, token);
        break;
      case READABILITY:
        editor.putString(ApiKeyParts.keyPartEJ, username);
        editor.putString(ApiKeyParts.keyPartFJ, token);
        editor.putString(ApiKeyParts.keyPartGJ, tokenSecret);
        break;
    }
    // commit writes synchronously, so the stored values are in place before the refresh is posted
    // and before the bookmark manager refreshes its credentials.
    editor.commit();
    refreshPreferences();
    DiggApplication app = getDiggApplication();
    BookmarkManager bmm = app.getBookmarkManager();
    bmm.refreshCredentials();
  }

  /**
   * An empty username shows an error toast and starts no task. Only the username is tested.
   * Service types other than INSTAPAPER and READABILITY start nothing, even when a username is
   * given.
   */
  public void submitLogin(ServiceType service) {
    String username = usernameField.getText().toString();
    String password = passwordField.getText().toString();
    if (username == null || username.equals("")) {
      Toast.makeText(this, getResources().getString(R.string.preferences_dialog_error), Toast.LENGTH_SHORT).show();
      //TODO: Also handle gracefully the case in which a service fails to authenticate successfully
    } else {
      switch (service) {
        case INSTAPAPER:
          loginInstapaper(service, username, password);
          break;
        case READABILITY:
          loginReadability(service, username, password);
          break;
      }
    }
  }

  private void loginInstapaper(ServiceType service, String username, String password) {
    getDiggApplication().getBookmarkManager().refreshCredentials();
    // InstapaperLoginTask runs with the typed credentials, and its outcome is reported back to
    // this activity through showLoginResult and saveCredentials.
    InstapaperLoginTask instapaperLoginTask = new InstapaperLoginTask(this, username, password, service);
    instapaperLoginTask.executeCompat(new Void[0]);
  }

  private void loginReadability(ServiceType service, String username, String password) {
    getDiggApplication().getBookmarkManager().getServices();
    ReadabilityLoginTask readabilityLoginTask = new ReadabilityLoginTask(this, username, password, service);
    readabilityLoginTask.executeCompat(new Void[0]);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleAuthIntent(intent);
  }

  /**
   * Only POCKET login data is acted on. The intent must name "Pocket" and carry exactly two
   * values, with the token first and the username second, and the token must be non-null.
   * PocketLoginTask then finishes the login. Any other name or shape of data is dropped without a
   * message.
   */
  private void handleAuthIntent(Intent intent) {
    String serviceName = OAuthUtils.getServiceName(intent);
    String[] result = OAuthUtils.getLoginData(intent);
    if (serviceName.equals("Pocket") && result != null && result.length == 2 && result[0] != null) {
      String token = result[0];
      String username = result[1];
      ServiceType service = ServiceType.POCKET;
      if (token != null) {
        PocketLoginTask loginTask = new PocketLoginTask(this, token, username, service);
        loginTask.executeCompat(new Void[0]);
      } else {
        showLoginResult(false, service);
      }
    }
  }

  /**
   * The message is the success or login-error string, formatted with the display name the bookmark
   * manager gives for the service.
   */
  public void showLoginResult(boolean success, ServiceType service) {
    DiggApplication app = getDiggApplication();
    BookmarkManager bmm = app.getBookmarkManager();
    String service_name = bmm.getServiceName(service);
    if (success) {
      Toast.makeText(this, String.format(getString(R.string.preferences_dialog_success), service_name), Toast.LENGTH_SHORT).show();
    } else {
      //Notify of login problem
      Toast.makeText(this, String.format(getString(R.string.preferences_dialog_login_error), service_name), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onUpdateResult(String contentUrl, boolean success) {
    // Refreshes on every update, whatever the success flag says.
    runOnUiThread(new BookmarksRefreshRunnable(this));
  }

  @Override
  public void onAuthReset() {
    // We ignore this here.
  }

  @Override
  public void onChanged(boolean changed) {
    // A change event of false is ignored; only true redraws the rows.
    if (changed) {
      refreshPreferences();
    }
  }
}
