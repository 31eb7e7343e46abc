/*
 * Answers one static question about the device from its current resource configuration.
 */
package com.oblato.task;

import android.content.Context;

public class DeviceUtils {

  /**
   * A screen whose shortest side is at least 600dp counts as a tablet.
   */
  public static boolean isTablet(Context context) {
    // The comparison is inclusive, so a smallest width of exactly 600dp already counts.
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }
}
