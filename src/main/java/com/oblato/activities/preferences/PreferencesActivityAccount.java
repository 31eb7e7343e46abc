/*
 * Account settings screen that edits the contact email, the daily email subscription and a
 * Facebook sharing switch. Server work runs in SendEmailTask, ResendEmailTask, SubscribeEmailTask
 * and FacebookOgTask, each given this activity. The activity also listens on the session store and
 * redraws through RefreshAccountRunnable when an update arrives. onResume stores the login state
 * in loggedIn, which picks the logged-in or logged-out layout and gates which switch changes are
 * accepted.
 */
package com.oblato.activities.preferences;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.oblato.UpdateListener;
import com.oblato.api.model.User;
import com.oblato.task.ApiKeyParts;
import com.oblato.task.PreferenceUtils;
import com.diggreader.R;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PreferencesActivityAccount extends PreferencesBaseActivity implements
        Preference.OnPreferenceChangeListener,
        ResultCallback,
        UpdateListener {
    private static final String TAG = PreferencesActivityAccount.class.getSimpleName();

    protected SharedPreferences preferences;

    private PreferenceCategory contactCategory;
    private TextPreference emailPreference;
    private PreferenceCategory facebookCategory;
    private PreferenceCategory deleteCategory;
    private Preference dailyDiggPreference;
    private Preference facebookPreference;
    /**
     * Set in onResume from the repository and false before then. Every refresh and change handler
     * reads it.
     */
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        invalidateOptionsMenu();

        getPreferenceManager().setSharedPreferencesName("grsgddfsfdshfgjghjghfghgbb");
        addPreferencesFromResource(R.xml.preferences_account);

        preferences = getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);

        contactCategory = (PreferenceCategory) findPreference("pref_key_contact_category");
        emailPreference = (TextPreference) findPreference("pref_key_email_text");
        facebookCategory = (PreferenceCategory) findPreference("pref_key_facebook_category");
        deleteCategory = (PreferenceCategory) findPreference("pref_key_delete_category");

        dailyDiggPreference = findPreference("pref_key_daily_digg");
        facebookPreference = findPreference("pref_key_facebook");

        // This activity receives the email row's choice through onChoice and handles changes to
        // both switches.
        emailPreference.setListener(this);
        dailyDiggPreference.setOnPreferenceChangeListener(this);
        facebookPreference.setOnPreferenceChangeListener(this);

        // Added here and removed in onDestroy, so updates reach the activity for its whole life.
        getDiggApplication().getSessionStore().addUpdateListener(this);
    }

    /**
     * Redraws for the current loggedIn value. It runs on resume, after an invalid email, and from
     * setEmail.
     */
    final void refreshState() {
        if (loggedIn) {
            updateLoggedInUi();
        } else {
            updateLoggedOutUi();
        }

    }

    /**
     * The daily switch is enabled, and set from the user's subscription, only when an email is
     * known. A null user leaves the email row and the switch unchanged.
     */
    private void updateLoggedInUi() {
        User user = getDiggApplication().getRepository().loadUser(getDiggApplication());
        if (user != null) {
            if (user.getEmail() != null) {
                emailPreference.setSummary(user.getEmail());
                emailPreference.setText(user.getEmail());

                PreferenceUtils.setPreferenceChecked(dailyDiggPreference, user.isEmailSubscriber());
                dailyDiggPreference.setEnabled(true);
            } else {
                dailyDiggPreference.setEnabled(false);
            }
        }

        removeFacebookCategory();
    }

    /**
     * When signed out, the email stored under keyPartA fills the text field, the daily switch is
     * removed from its category, and the delete category is disabled.
     */
    private void updateLoggedOutUi() {
        dailyDiggPreference.setEnabled(false);

        String email = preferences.getString(ApiKeyParts.keyPartA, null);
        if (email != null) {
            emailPreference.setText(email);
        }

        contactCategory.removePreference(dailyDiggPreference);
        deleteCategory.setEnabled(false);

        removeFacebookCategory();
    }

    /**
     * Called from both layouts, so the Facebook sharing row is never shown.
     */
    public void removeFacebookCategory() {
        facebookCategory.removePreference(facebookPreference);
        getPreferenceScreen().removePreference(facebookCategory);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loggedIn = getDiggApplication().getRepository().isLoggedIn(getDiggApplication());

        // Refresh the UI for the current login state.
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getDiggApplication().getSessionStore().removeUpdateListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChoice(String value) {
        validateAndSaveEmail(value);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if(loggedIn){
            if (key.equals("pref_key_daily_digg")) {
                updateDailyDigg((Boolean) newValue);
                return true;
            } else if (key.equals("pref_key_facebook")) {
                updateFacebookSharing((Boolean) newValue);
                return true;
            }
        }

        return false;
    }

    private void validateAndSaveEmail(String email) {
        if (StringUtils.isEmpty(email)
                || !Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(
                email).matches()) {
            Toast.makeText(getApplicationContext(), (R.string.preferences_account_invalid_email),
                    Toast.LENGTH_SHORT).show();
            refreshState();
        } else {
            if (loggedIn) {
                updateEmailRemote(email);
            } else {
                saveEmailLocally(email);
            }
        }
    }

    private void updateEmailRemote(final String email) {
        new SendEmailTask(this, email).executeCompat(new Void[0]);
    }

    private void updateDailyDigg(final boolean dailyDigg) {
        new SubscribeEmailTask(this, dailyDigg).executeCompat(new Void[0]);
    }

    private void saveEmailLocally(String email) {
        new ResendEmailTask(this, email).executeCompat(new Void[0]);
    }

    private void updateFacebookSharing(boolean facebookSharing) {
        new FacebookOgTask(this, facebookSharing).executeCompat(new Void[0]);
    }

    /**
     * Stores the email under keyPartA, the key updateLoggedOutUi reads, with a synchronous commit
     * before redrawing.
     */
    final void setEmail(String email) {
        Log.d(TAG, "setEmail");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ApiKeyParts.keyPartA, email);
        editor.commit();
        refreshState();
    }

    @Override
    public void onUpdateResult(String contentUrl, boolean success) {
        runOnUiThread(new RefreshAccountRunnable(this));
    }
}
