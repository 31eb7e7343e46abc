/*
 * Shows the About settings and turns a row click into an action. The terms, privacy, team and
 * licence rows open WebViewActivity with a URL, and the feedback row opens an email chooser. It
 * uses the same named preferences file as the main settings screen.
 */
package com.oblato.activities.preferences;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.oblato.activities.WebViewActivity;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;

public class PreferencesActivityAbout extends PreferencesBaseActivity {

    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        invalidateOptionsMenu();

        getPreferenceManager().setSharedPreferencesName("grsgddfsfdshfgjghjghfghgbb");
        addPreferencesFromResource(R.xml.preferences_about);

        preferences = getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);


    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // A null preference returns false. With no network, every row shows the toast and returns
        // true, so nothing opens, not even the bundled licence page.
        if(preference == null){
            return false;
        }
        else if(!NetworkUtils.isNetworkAvailable(PreferencesActivityAbout.this))
        {
            getDiggApplication().showNoInternetToast(PreferencesActivityAbout.this);
            return true;
        }

        String url = null;
        String key = preference.getKey();

        // Each key check is a separate if. Only the matching one sets url or, for feedback, starts
        // the chooser, and no url is set for feedback.
        if(key.equals("pref_key_about_terms")) {

            url = getResources().getString(R.string.url_terms_of_service);
        }
        if(key.equals("pref_key_about_privacy")) {
            url = getResources().getString(R.string.url_privacy_policy);
        }
        if(key.equals("pref_key_about_software")) {
            url = "file:///android_asset/licences.html";
        }
        if(key.equals("pref_key_about_team")) {
            url = getResources().getString(R.string.url_team);
        }
        if(key.equals("pref_key_about_feedback")) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type targets email apps. Only the recipient is filled in, with no
            // subject or body.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
            startActivity(Intent.createChooser(sendIntent, null));
        }

        if (url != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        // Returns false even after a screen or chooser has opened.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls finish, and the superclass still receives the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
