/*
 * Formats Unix timestamps given in seconds for display. formatRelativeTime picks a unit from the
 * age: just now, minutes, hours or days. Between 30 days and 30 years it falls back to a localized
 * date, and beyond that it counts years. formatDate always gives a medium-style localized date.
 */
package com.oblato.task;

import android.content.Context;

import com.diggreader.R;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

  public static String formatRelativeTime(long timestamp, Context context) {
    // Converts milliseconds to seconds so the result can be compared with the seconds-based
    // timestamp.
    long now = System.currentTimeMillis() / 1000;
    long diff = now - timestamp;

    // A negative difference (a timestamp in the future) also falls here and shows as just now.
    if (diff < 60) {
      return context.getResources().getString(R.string.datetime_just_now);
    } else if (diff < 3600) {
      long minutes = diff / 60;
      // Whole minutes, rounded down, with the unit string appended and no space added. For
      // example, a diff of 150 gives "2" plus the minutes string.
      return "" + minutes + context.getResources().getString(R.string.datetime_minutes);
    } else if (diff < (60 * 60 * 24)) {
      long hours = diff / 3600;
      return "" + hours + context.getResources().getString(R.string.datetime_hours);
    } else if (diff < (60 * 60 * 24 * 30)) {
      // For example, a diff of 90000 seconds is at least 86400, so this branch gives 1 day.
      long days = diff / (3600 * 24);
      return "" + days + context.getResources().getString(R.string.datetime_days);
    } else if (diff < (60 * 60 * 24 * 365 * 30)) {
      return DateFormat.getDateInstance().format(new Date(timestamp * 1000));
    } else {
      long years = diff / (3600 * 24 * 365);
      return "" + years + context.getResources().getString(R.string.datetime_years);
    }
  }

  public static String formatDate(long timestamp, Context context) {
    // The context parameter is not used. The timestamp is multiplied by 1000 because Date expects
    // milliseconds.
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp * 1000));
  }
}
