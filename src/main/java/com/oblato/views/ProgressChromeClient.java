package com.oblato.views;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells the DiggWebView listener that a page has loaded once progress reaches 75. It can fire more
 * than once per page, for example at 80 and again at 100.
 */
final class ProgressChromeClient extends WebChromeClient {
  final DiggWebView webView;

  ProgressChromeClient(DiggWebView webView) {
    this.webView = webView;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // 75 is the same threshold TimeoutRunnable uses, so a page at or above it is not reported as
    // timed out.
    if (newProgress >= 75 && webView.listenerRef != null) {
      WebViewListener listener = webView.listenerRef.get();
      if (listener != null) {
        String url = view.getOriginalUrl();
        if (url != null) {
          listener.onPageLoaded(url);
        }
      }
    }
  }
}
