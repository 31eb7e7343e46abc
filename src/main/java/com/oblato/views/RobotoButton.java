/*
 * Button that applies TypefaceHelper.applyTypeface using the XML attributes. The Context-only
 * constructor has no attributes and skips that call.
 */
package com.oblato.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {

  public RobotoButton(Context context) {
    super(context);
  }

  public RobotoButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypefaceHelper.applyTypeface(context, this, attrs);
  }

  public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypefaceHelper.applyTypeface(context, this, attrs);
  }
}
