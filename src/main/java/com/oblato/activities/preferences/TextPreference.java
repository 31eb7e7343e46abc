/*
 * Text preference that passes the typed text to a ResultCallback, set through setListener, when
 * its dialog closes with the positive button.
 */
package com.oblato.activities.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class TextPreference extends EditTextPreference {

  private ResultCallback listener = null;

  public TextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(ResultCallback listener) {
    this.listener = listener;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // A negative or cancelled close does nothing. The superclass onDialogClosed is never called,
    // so the preference does not store the text itself.
    if (positiveResult) {
      listener.onChoice(getEditText().getText().toString());
    }
  }
}
