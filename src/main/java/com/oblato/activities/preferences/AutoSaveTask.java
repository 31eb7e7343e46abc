/*
 * Saves the checked state of the activity's auto-sync preference: to the server through the
 * repository when the user is logged in, otherwise into the local shared preferences under
 * ApiKeyParts.keyPartD. suppressAutoSync is held true from the start of the save until
 * onSaveFinished runs.
 */
package com.oblato.activities.preferences;

import com.oblato.DiggApplication;
import com.oblato.api.model.UserSettings;
import com.oblato.task.ApiKeyParts;
import com.oblato.task.CompatAsyncTask;
import com.oblato.task.PreferenceUtils;

/**
 * Saves the auto-save setting to the server when logged in, otherwise to the local preferences.
 */
class AutoSaveTask extends CompatAsyncTask {
  
  final PreferencesActivityBookmarks activity;

  AutoSaveTask(PreferencesActivityBookmarks activity) {
    this.activity = activity;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return saveAutoSaveSetting((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    onSaveFinished((Exception) result);
  }

  protected Exception saveAutoSaveSetting(Void... params) {
    // Raised before any work and cleared only in onSaveFinished, so it stays true through both the
    // success path and the failure path.
    activity.suppressAutoSync = true;
    DiggApplication application = activity.getDiggApplication();
    if (application.getRepository().isLoggedIn(application)) {
      UserSettings settings = new UserSettings();
      settings.setAutoSave(PreferenceUtils.isPreferenceChecked(activity.autoSyncPreference));
      try {
        application.getRepository().applySettings(settings, application);
      } catch(Exception ex) {
        ex.printStackTrace();
        return ex;
      }
    } else {
      activity.preferences.edit()
          .putBoolean(ApiKeyParts.keyPartD, PreferenceUtils.isPreferenceChecked(activity.autoSyncPreference)).commit();
    }
    return null;
  }

  protected void onSaveFinished(Exception result) {
    // Only a failed server save returns non-null; the local branch always returns null, so the
    // refresh happens only after a server error.
    if (result != null) {
      activity.refreshPreferences();
    }
    activity.suppressAutoSync = false;
  }
}
