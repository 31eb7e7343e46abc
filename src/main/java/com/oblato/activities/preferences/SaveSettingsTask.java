/*
 * Applies one UserSettings object through the repository on a background thread and always returns
 * null. Failures are only printed, so the caller gets no report of them.
 */
package com.oblato.activities.preferences;

import com.oblato.DiggApplication;
import com.oblato.api.model.UserSettings;
import com.oblato.task.CompatAsyncTask;

public class SaveSettingsTask extends CompatAsyncTask {

  final DiggApplication application;

  public SaveSettingsTask(DiggApplication application) {
    this.application = application;
  }

  @Override
  protected Object doInBackground(Object... args) {
    return saveSettings((UserSettings[]) args);
  }

  protected Void saveSettings(UserSettings... args) {
    try {
      // Only the first settings object is applied, and any further arguments are ignored.
      application.getRepository().applySettings(args[0], application);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
