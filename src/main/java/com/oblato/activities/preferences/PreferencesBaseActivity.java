/*
 * Base for the preference screens. It applies the preferences theme before the superclass
 * onCreate, flattens the action bar, and reports resume and pause to the application's analytics.
 * Subclasses and tasks reach the application through getDiggApplication, which prepares it before
 * returning it.
 */
package com.oblato.activities.preferences;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.oblato.DiggApplication;
import com.oblato.data.DataManager;
import com.diggreader.R;

public abstract class PreferencesBaseActivity extends PreferenceActivity {

  /**
   * Initializes the application's components when isReady is false. On every call with no known
   * user id it also tries to load the user; a failed load is only printed, so callers still
   * receive the application.
   */
  protected DiggApplication getDiggApplication() {
    DiggApplication application = (DiggApplication) getApplication();
    if (!application.isReady()) {
      application.initComponents();
    }

    DataManager data = application.getRepository();
    if (data.getUserId() == null) {
      try {
        data.loadUser(application);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return application;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    setTheme(R.style.PrefsAppTheme);

    super.onCreate(savedInstanceState);
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	getActionBar().setElevation(1);

    ActionBar actionbar = getActionBar();
    actionbar.setDisplayUseLogoEnabled(false);

  }

  @Override
  protected void onResume() {
    super.onResume();
    getDiggApplication().getAnalytics().activityResumed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    getDiggApplication().getAnalytics().activityPaused();
  }
}
