package com.oblato.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
  final SearchBarView searchView;

  ShowKeyboardTask(SearchBarView searchView) {
    this.searchView = searchView;
  }

  @Override
  public void run() {
    InputMethodManager mgr =
        (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (mgr != null) {
      // The query field serves as the focused view for the fallback; a missing manager skips
      // showing.
      SearchBarView.showKeyboard(searchView.queryText, mgr, 0);
    }
  }
}
