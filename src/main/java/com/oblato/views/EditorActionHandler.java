/*
 * Handles the keyboard's action key in the search field. It cancels a pending show-keyboard post,
 * hides the soft keyboard, and forwards the event to the listener set through
 * setOnEditorActionListener. That listener must be set first, because forwarding has no null
 * check. Returning true consumes the event.
 */
package com.oblato.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
  final SearchBarView searchView;

  EditorActionHandler(SearchBarView searchView) {
    this.searchView = searchView;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Removing the queued task stops it from reopening the keyboard right after it is hidden here.
    searchView.removeCallbacks(searchView.showKeyboardTask);
    InputMethodManager mgr =
        (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (mgr != null) {
      mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }
    searchView.editorActionListener.onEditorAction(v, actionId, event);
    return true;
  }
}
