/*
 * Calls the repository's sendDailyDiggEmail for the given address in the background and returns
 * any ApiException as the result. On success a toast names the address and the activity stores it
 * through setEmail. On failure an error toast is shown and refreshState is called.
 */
package com.oblato.activities.preferences;

import android.widget.Toast;

import com.oblato.api.ApiException;
import com.oblato.api.ApiStatus;
import com.oblato.api.ApiStatusException;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class ResendEmailTask extends CompatAsyncTask {
    final PreferencesActivityAccount activity;
    final String email;

    ResendEmailTask(PreferencesActivityAccount activity, String email) {
        super();
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return sendDailyDiggEmail((Void[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResendResult((Exception) result);
    }

    protected Exception sendDailyDiggEmail(Void... args) {
        Exception result = null;
        // Only ApiException is turned into a returned result here.
        try {
            activity.getDiggApplication().getRepository().sendDailyDiggEmail(email);
        } catch (ApiException e) {
            e.printStackTrace();
            result = e;
        }

        return result;
    }

    protected void onResendResult(Exception result) {
        if (result == null) {
            String msg = String.format(activity.getResources().getString(R.string.preferences_account_email_sent), email);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            // The address is handed to the activity only after the repository call returned
            // without an exception.
            activity.setEmail(email);
        } else {

            int resId = R.string.preferences_account_error;

            // The invalid-email text is chosen only for an ApiStatusException with status
            // INVALID_EMAIL2; every other failure keeps the generic error text.
            if (result instanceof ApiStatusException) {
                ApiStatusException ex = (ApiStatusException) result;
                if (ex.getStatus() == ApiStatus.INVALID_EMAIL2) {
                    resId = R.string.preferences_account_invalid_email;
                }

            }
            Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            activity.refreshState();
        }
    }
}
