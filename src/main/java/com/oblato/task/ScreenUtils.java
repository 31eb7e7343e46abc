/*
 * Gives the default display's size through one static call.
 */
package com.oblato.task;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

  /**
   * Width and height of the default display in pixels.
   */
  public static Point getScreenSize(Context context) {
    // getSize fills the Point it is given, so each call makes a fresh one and hands it back.
    Point size = new Point();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    return size;
  }
}
