package com.oblato.activities.preferences;

import com.oblato.api.model.UserSettings;
import com.oblato.task.CompatAsyncTask;

class SaveSettingsTask extends CompatAsyncTask {

  final SettingsChangeListener changeListener;

  SaveSettingsTask(SettingsChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  @Override
  protected Object doInBackground(Object... args) {
    return saveSettings((UserSettings[]) args);
  }

  /**
   * Only args[0] is applied. Failures are only logged, so nothing reports them back to the screen.
   */
  protected Void saveSettings(UserSettings... args) {
    try {
      changeListener.activity.getDiggApplication().getRepository().applySettings(args[0], changeListener.activity.getDiggApplication());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
