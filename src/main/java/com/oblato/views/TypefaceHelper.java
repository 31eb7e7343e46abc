/*
 * Reads the textStyle attribute that applies to a view and sets the sans-serif family in that
 * style. The style is the only attribute it looks at.
 */
package com.oblato.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Sets Roboto, the platform's sans-serif family, in the text style the XML or its style asks for.
 */
class TypefaceHelper {

  static void applyTypeface(Context context, TextView view, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textStyle});
    // Index 0 is the only attribute requested; when textStyle is set neither in the XML nor in its
    // style, NORMAL is used.
    int style = a.getInt(0, Typeface.NORMAL);
    // The TypedArray is returned to the pool once the one value is read, and before the typeface
    // is built.
    a.recycle();
    view.setTypeface(Typeface.create("sans-serif", style));
  }
}
