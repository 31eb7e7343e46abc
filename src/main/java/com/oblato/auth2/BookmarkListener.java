/*
 * Callbacks BookmarkManager fires to listeners when service logins change or credentials reset.
 */
package com.oblato.auth2;

  public interface BookmarkListener {
    void onChanged(boolean authChanged);
    void onAuthReset();
  }
