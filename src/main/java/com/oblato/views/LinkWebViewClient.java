package com.oblato.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.diggreader.R;

final class LinkWebViewClient extends WebViewClient {
  final DiggWebView webView;

  LinkWebViewClient(DiggWebView webView) {
    this.webView = webView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean result = false;
    if (url != null && view != null && view.getContext() != null) {
      if (webView.localContent && url.startsWith("file://")) {
        // Returning false lets the WebView load asset pages itself, even while openExternalLinks
        // is on.
        return false;
      }
      if (webView.openExternalLinks) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No app can handle the URL. The failure is logged to Crashlytics and a toast is shown,
          // and the load is still consumed below.
          com.crashlytics.android.Crashlytics.logException(e);
          e.printStackTrace();
          Toast.makeText(webView.getContext(), R.string.os_cant_handle_url, Toast.LENGTH_SHORT)
              .show();
        }
        result = true;
      }
    }
    return result;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    // Only failed host lookups stop loading and notify the listener. Other error codes go no
    // further than the super call.
    if (errorCode == ERROR_HOST_LOOKUP) {
      webView.stopLoading();
      webView.notifyLoadError(failingUrl);
    }
  }
}
