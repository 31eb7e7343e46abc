/*
 * Clears the query field and focuses it, then posts showKeyboardTask so the keyboard opens after
 * the focus change is processed.
 */
package com.oblato.views;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
  final SearchBarView searchView;

  ClearClickListener(SearchBarView searchView) {
    this.searchView = searchView;
  }

  @Override
  public void onClick(View v) {
    // Clearing the text triggers QueryTextWatcher, which hides the clear button.
    searchView.queryText.setText(null);
    searchView.queryText.requestFocus();
    searchView.post(searchView.showKeyboardTask);
  }
}
