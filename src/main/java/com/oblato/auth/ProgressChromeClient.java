package com.oblato.auth;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

    final WebLoginView loginView;

    ProgressChromeClient(WebLoginView view) {
        this.loginView = view;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The spinner is hidden once a load reaches 70 percent. Nothing here shows it again, so
        // later loads have no spinner.
        if (newProgress >= 70 && loginView.progressBar.getVisibility() == View.VISIBLE) {
            // We check the visibility to not have any unnecessary calls
            // it's a very simple and cheap check for not having to use a boolean var.
            loginView.progressBar.setVisibility(View.GONE);
        }
    }
}
