/*
 * Saves the email-subscriber flag in the background through a UserSettings object holding only
 * that field. A null result means success and shows nothing; a failure shows the generic error
 * toast and calls refreshState on the account activity.
 */
package com.oblato.activities.preferences;

import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.UserSettings;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class SubscribeEmailTask extends CompatAsyncTask {

  final PreferencesActivityAccount activity;
  final boolean subscribed;

  SubscribeEmailTask(PreferencesActivityAccount activity, boolean subscribed) {
    super();
    this.activity = activity;
    this.subscribed = subscribed;
  }

  @Override
  protected Object doInBackground(Object... args) {
    return updateSubscription((Void[]) args);
  }

  @Override
  protected void onPostExecute(Object result) {
    onSubscriptionUpdated((Exception) result);
  }

  protected Exception updateSubscription(Void... arg) {
    UserSettings settings = new UserSettings();
    settings.setEmailSubscriber(subscribed);

    Exception result = null;
    DiggApplication app = activity.getDiggApplication();

    try {
      // Any exception from applySettings, not only API errors, becomes the returned result.
      app.getRepository().applySettings(settings, app);
    } catch (Exception e) {
      e.printStackTrace();
      result = e;
    }

    return result;
  }

  protected void onSubscriptionUpdated(Exception result) {
    if (result != null) {
      int resId = R.string.preferences_account_error;
      Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
      activity.refreshState();
    }
  }

}
