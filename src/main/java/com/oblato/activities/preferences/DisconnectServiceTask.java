/*
 * Unlinks one sign-in service on a background thread and returns any failure as a value instead of
 * throwing it, so a null result means success. onPreExecute raises a flag on the activity,
 * disconnectService asks the repository to unlink and then clears the local sign-in and the user's
 * field for that service, and onPostExecute either refreshes the service states or shows a
 * sign-out error.
 */
package com.oblato.activities.preferences;


import com.oblato.DiggApplication;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.User;
import com.oblato.data.DataManager;
import com.oblato.task.CompatAsyncTask;

class DisconnectServiceTask extends CompatAsyncTask {

  final PreferencesActivity activity;
  final AuthServices service;

  DisconnectServiceTask(PreferencesActivity activity, AuthServices service) {
    super();
    this.activity = activity;
    this.service = service;
  }

  @Override
  protected Object doInBackground(Object... args) {
    return disconnectService((Void[]) args);
  }

  @Override
  protected void onPostExecute(Object result) {
    onDisconnected((Exception) result);
  }

  @Override
  protected void onPreExecute() {
    // Set on the UI thread before the background work starts, so the flag is raised whether or not
    // the unlink later succeeds.
    activity.shouldSetResult = true;
  }

  protected Exception disconnectService(Void... args) {
    Exception result = null;
    DiggApplication app = activity.getDiggApplication();
    DataManager dm = app.getRepository();

    try {
      dm.unlinkServices(service, app);

      User user = dm.loadUser(activity.getDiggApplication());

      // Local sign-out and field clearing run only after unlinkServices and loadUser return
      // without throwing; for GOOGLE only the user field is cleared, with no local sign-out call.
      switch (service) {
        case FACEBOOK:
          activity.facebookAuth.signOut();
          user.setFacebook(null);
          break;
        case GOOGLE:
          user.setGoogle(null);
          break;
        case TWITTER:
          activity.twitterAuth.logOut();
          
          user.setTwitter(null);
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = e;
    }

    return result;
  }

  protected void onDisconnected(Exception e) {
    if (e == null) {
      activity.refreshServiceStates();
    } else {
      activity.showSignOutError(service);
    }
  }

}
