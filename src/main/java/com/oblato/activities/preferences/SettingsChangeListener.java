/*
 * Handles changes to the two unread-related preferences. It saves only the changed value through a
 * SaveSettingsTask and sets a matching flag on the activity.
 */
package com.oblato.activities.preferences;

import android.preference.Preference;

import com.oblato.api.model.UserSettings;

class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    final PreferencesActivity activity;

    SettingsChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String key = pref.getKey();
        UserSettings settings = null;

        // Each of the two keys expects a Boolean newValue. Any other key builds no settings, so
        // nothing is saved for it.
        if (key.equals("pref_key_digg_reader_show_only_unread")) {
            settings = new UserSettings();
            settings.setShowOnlyUnreadFeeds((Boolean) newValue);
            activity.showOnlyUnreadChanged = true;
        } else if (key.equals("pref_key_digg_reader_show_unread_counts")) {
            settings = new UserSettings();
            settings.setShowUnreadCounts((Boolean) newValue);
            activity.showUnreadCountsChanged = true;
        }

        if (settings != null) {
            new SaveSettingsTask(activity.getDiggApplication()).executeCompat(new UserSettings[]{settings});
        }

        // Returning true lets the preference keep its new value at once, whatever the background
        // save later does.
        return true;
    }

}
