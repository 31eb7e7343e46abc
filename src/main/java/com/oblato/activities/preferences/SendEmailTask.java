/*
 * Saves a new email address in the background, sending a fresh UserSettings object in which only
 * the email is set. Afterwards a toast is always shown, naming the address on success or giving an
 * error on failure, and refreshState is called in both cases.
 */
package com.oblato.activities.preferences;

import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.ApiStatus;
import com.oblato.api.ApiStatusException;
import com.oblato.api.model.UserSettings;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class SendEmailTask extends CompatAsyncTask {

    final PreferencesActivityAccount activity;
    final String email;

    SendEmailTask(PreferencesActivityAccount activity, String email) {
        super();
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return sendEmail((Void[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onEmailSent((Exception) result);
    }

    // Saves the new email address in the user settings
    protected Exception sendEmail(Void... arg) {
        UserSettings settings = new UserSettings();
        settings.setEmail(email);

        // Stays null when applySettings returns normally, which is the success signal read by
        // onEmailSent; any exception takes its place.
        Exception result = null;
        DiggApplication app = activity.getDiggApplication();

        try {
            app.getRepository().applySettings(settings, app);
        } catch (Exception e) {
            e.printStackTrace();
            result = e;
        }

        return result;
    }

    // Called after setting email, pops up success/error-messaging
    protected void onEmailSent(Exception result) {
        String msg = null;

        if (result == null) {

            // This is the same format string ResendEmailTask shows on success, filled with the
            // address.
            msg = String.format(activity.getResources().getString(R.string.preferences_account_email_sent), email);
        } else {
            // Unlike ResendEmailTask, this class picks the invalid-email text for
            // ApiStatus.INVALID_EMAIL rather than INVALID_EMAIL2; all other failures keep the
            // generic error.
            int resId = R.string.preferences_account_error;
            if (result instanceof ApiStatusException) {
                ApiStatusException ex = (ApiStatusException) result;
                if (ex.getStatus() == ApiStatus.INVALID_EMAIL) {
                    resId = R.string.preferences_account_invalid_email;
                }
            }
            msg = activity.getString(resId);
        }

        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        activity.refreshState();
    }
}
