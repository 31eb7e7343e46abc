/*
 * Receives the outcome of a Facebook login for the preferences activity. A success shows progress
 * and has the activity's facebookAuth log in with the current token, while cancel and error both
 * show the same short error toast.
 */
package com.oblato.activities.preferences;

import android.widget.Toast;

import com.diggreader.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback {

  final PreferencesActivity activity;

  FacebookLoginCallback(PreferencesActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(Object result) {
    // The callback is used untyped, so the result is cast to LoginResult before being passed on.
    onLoginSucceeded((LoginResult) result);
  }

  public void onLoginSucceeded(LoginResult result) {
    activity.showProgress();
    activity.facebookAuth.loginWithCurrentToken();
  }

  @Override
  public void onCancel() {
    Toast.makeText(activity.getApplicationContext(), R.string.preferences_account_error, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onError(FacebookException error) {
    Toast.makeText(activity.getApplicationContext(), R.string.preferences_account_error, Toast.LENGTH_SHORT).show();
  }

}
