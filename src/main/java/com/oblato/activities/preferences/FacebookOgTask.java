/*
 * Saves the fbEnableOg flag in the background by applying a UserSettings object in which only that
 * flag is set. The background step returns the exception instead of throwing it, and the UI step
 * acts only on a failure.
 */
package com.oblato.activities.preferences;

import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.UserSettings;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class FacebookOgTask extends CompatAsyncTask {

    final PreferencesActivityAccount activity;
    final boolean enableOg;

    FacebookOgTask(PreferencesActivityAccount activity, boolean enableOg) {
        super();
        this.activity = activity;
        this.enableOg = enableOg;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return saveOgSetting((Void[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onOgSettingSaved((Exception) result);
    }

    protected Exception saveOgSetting(Void... arg) {
        UserSettings settings = new UserSettings();
        settings.setFbEnableOg(enableOg);

        // Stays null when applySettings returns normally, which is the success signal read by
        // onOgSettingSaved.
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

    /**
     * A success shows nothing; a failure shows the generic error toast and then calls refreshState
     * on the activity.
     */
    protected void onOgSettingSaved(Exception result) {
        if (result != null) {
            int resId = R.string.preferences_account_error;
            Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            activity.refreshState();
        }
    }

}
