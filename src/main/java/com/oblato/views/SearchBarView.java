/*
 * Search bar that inflates its own layout. The helper classes in this package share its query
 * field, clear button and listener fields. QueryTextWatcher toggles the clear button as text
 * changes. ClearClickListener empties the field and posts showKeyboardTask. EditorActionHandler
 * hides the keyboard and forwards the action to editorActionListener.
 */
package com.oblato.views;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.diggreader.R;

import java.lang.reflect.Method;

public class SearchBarView extends FrameLayout {
  EditText queryText;
  View clearButton;
  TextView.OnEditorActionListener editorActionListener;

  /**
   * Field initializers run before the constructor body, so these helpers exist before initViews
   * attaches them.
   */
  private final TextWatcher textWatcher = new QueryTextWatcher(this);
  private final View.OnClickListener clearClickListener = new ClearClickListener(this);
  final Runnable showKeyboardTask = new ShowKeyboardTask(this);
  private final TextView.OnEditorActionListener editorListener = new EditorActionHandler(this);

  public SearchBarView(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.ab_search_view, this, true);
    queryText = (EditText) findViewById(R.id.abs__search_src_text);
    clearButton = findViewById(R.id.abs__search_close_btn);
    // Starts hidden because the field starts empty. QueryTextWatcher relies on this state to
    // detect the first character typed.
    clearButton.setVisibility(INVISIBLE);
    clearButton.setOnClickListener(clearClickListener);
    queryText.addTextChangedListener(textWatcher);
    queryText.setOnEditorActionListener(editorListener);
  }

  /**
   * Tries a non-public showSoftInputUnchecked through reflection. Any exception there falls back
   * to the public showSoftInput with the focused view and the same flags.
   */
  static void showKeyboard(final View focusedView, final InputMethodManager imm, int flags) {
    try {
      Method method =
          imm.getClass().getMethod("showSoftInputUnchecked", Integer.TYPE, ResultReceiver.class);
      method.setAccessible(true);
      method.invoke(imm, flags, (ResultReceiver) null);
    } catch (Exception e) {
      imm.showSoftInput(focusedView, flags);
    }
  }

  public void setQuery(CharSequence text) {
    // Setting text fires QueryTextWatcher, so the clear button updates to match.
    queryText.setText(text);
  }

  public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
    // EditorActionHandler calls this listener on every editor action, after it hides the keyboard.
    this.editorActionListener = editorActionListener;
  }
}
