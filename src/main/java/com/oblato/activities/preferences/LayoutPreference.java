/*
 * Preference drawn from a layout chosen by the caller, whose one TextView can be shown or hidden.
 * The visible flag is kept in a field, so a setVisible call made before any view is bound takes
 * effect in onBindView, and later calls apply at once.
 */
package com.oblato.activities.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LayoutPreference extends Preference {

  private TextView textView;
  private boolean visible;
  private int textViewId;

  public LayoutPreference(Context context, AttributeSet attrs, int layoutId, int textViewId) {
    super(context, attrs);
    this.textViewId = textViewId;
    setLayoutResource(layoutId);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    if (textView != null) {
      textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // The TextView is looked up again on each bind, so the field always points at the view most
    // recently bound.
    textView = (TextView) view.findViewById(textViewId);
    setVisible(visible);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    return super.onCreateView(parent);
  }
}
