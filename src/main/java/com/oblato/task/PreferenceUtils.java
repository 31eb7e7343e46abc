/*
 * Reads and writes the checked state of a two-state preference, choosing the class by platform
 * version. On API 14 and above the preference must be a SwitchPreference; below that it must be a
 * CheckBoxPreference. Otherwise the cast throws ClassCastException.
 */
package com.oblato.task;

import android.annotation.SuppressLint;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

public class PreferenceUtils {

  /**
   * Sets the check state on either a switch preference or, below API 14, a checkbox preference
   */
  @SuppressLint("NewApi")
  public static void setPreferenceChecked(Preference preference, boolean state) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      ((SwitchPreference) preference).setChecked(state);
    } else {
      ((CheckBoxPreference) preference).setChecked(state);
    }
  }

  @SuppressLint("NewApi")
  public static boolean isPreferenceChecked(Preference preference) {
    // The runtime version check guards the SwitchPreference use, which is why the NewApi lint
    // warning is suppressed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return ((SwitchPreference) preference).isChecked();
    }
    return ((CheckBoxPreference) preference).isChecked();
  }
}
