/*
 * Declares a login preference that shows the Facebook sign-in layout, handing that layout and its
 * button id to LayoutPreference.
 */
package com.oblato.activities.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.diggreader.R;

public class FacebookLoginPreference extends LayoutPreference {
    public FacebookLoginPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.preference_layout_facebook, R.id.sign_in_facebook);
    }
}
