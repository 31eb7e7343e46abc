/*
 * Handles the login redirect for devices older than Honeycomb by checking each page as it starts
 * loading.
 */
package com.oblato.auth;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LegacyLoginWebViewClient extends WebViewClient {

    final WebLoginView loginView;

    LegacyLoginWebViewClient(WebLoginView view) {
        this.loginView = view;
    }

    /**
     * The page load is not cancelled here, so the callback page still begins to load after the
     * view hides.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.startsWith(loginView.getCallbackUrl())) {
            loginView.hide();
            loginView.onCallbackUrl(url);
        } else if (url.contains("api.twitter.com/login/error")) {
            loginView.showLoginError();
        }
    }
}
