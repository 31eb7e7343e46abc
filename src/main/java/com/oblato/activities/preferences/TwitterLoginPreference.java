/*
 * LayoutPreference fixed to the Twitter login layout, with sign_in_twitter as the view that
 * setVisible shows or hides.
 */
package com.oblato.activities.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.diggreader.R;

public class TwitterLoginPreference extends LayoutPreference {
  public TwitterLoginPreference(Context context, AttributeSet attrs) {
    super(context, attrs, R.layout.preference_layout_twitter, R.id.sign_in_twitter);
  }
}
