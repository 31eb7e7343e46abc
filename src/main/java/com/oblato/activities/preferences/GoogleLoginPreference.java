/*
 * Declares a login preference that shows the Google sign-in layout, handing that layout and its
 * button id to LayoutPreference.
 */
package com.oblato.activities.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.diggreader.R;

public class GoogleLoginPreference extends LayoutPreference {

    public GoogleLoginPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.preference_layout_google, R.id.sign_in_google);
    }

}
