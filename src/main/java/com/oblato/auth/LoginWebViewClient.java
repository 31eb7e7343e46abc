package com.oblato.auth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {


    final WebLoginView loginView;

    LoginWebViewClient(WebLoginView view) {
        this.loginView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This is a prefix match, so the query string, such as oauth_verifier, reaches
        // onCallbackUrl intact.
        if (url.startsWith(loginView.getCallbackUrl())) {
            loginView.hide();
            loginView.onCallbackUrl(url);

            // Indicate that the host runtime should *not* load the page.
            return true;
        } else if (url.contains("api.twitter.com/login/error")) {
            // The error page is not loaded; the web view stays where it was while the dialog
            // shows.
            loginView.showLoginError();
            return true;
        }

        // Return false so the url is loaded in the WebView.
        return false;
    }
}
