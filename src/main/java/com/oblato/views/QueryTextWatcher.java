/*
 * Keeps the clear button's visibility in step with the query text. It changes visibility only on
 * transitions between empty and non-empty.
 */
package com.oblato.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class QueryTextWatcher implements TextWatcher {
  final SearchBarView searchView;

  QueryTextWatcher(SearchBarView searchView) {
    this.searchView = searchView;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The button's current visibility stands in for whether the field had text before this change.
    boolean hasText = searchView.clearButton.getVisibility() == View.VISIBLE;
    int len = s.length();
    if (hasText && len == 0) {
      // INVISIBLE rather than GONE, so the button keeps its layout space and the field does not
      // shift.
      searchView.clearButton.setVisibility(View.INVISIBLE);
    } else if (!hasText && len > 0) {
      searchView.clearButton.setVisibility(View.VISIBLE);
    }
  }
}
