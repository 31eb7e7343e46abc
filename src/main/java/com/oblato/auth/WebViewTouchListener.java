/*
 * Makes sure a touched login web view holds focus, without consuming the touch itself.
 */
package com.oblato.auth;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

    final WebLoginView loginView;

    WebViewTouchListener(WebLoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Intended fall-through
            case MotionEvent.ACTION_UP:
                // Focus is requested only when it is missing, which avoids redundant focus
                // requests on every touch.
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
            default:
                break;
        }

        // Don't consume the event, allow the Web View to handle it.
        return false;
    }
}
