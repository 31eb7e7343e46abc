/*
 * TextView that applies TypefaceHelper.applyTypeface using its XML attributes. The Context-only
 * constructor has no attributes and skips that call.
 */
package com.oblato.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

  public RobotoTextView(Context context) {
    super(context);
  }

  public RobotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypefaceHelper.applyTypeface(context, this, attrs);
  }

  public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypefaceHelper.applyTypeface(context, this, attrs);
  }
}
