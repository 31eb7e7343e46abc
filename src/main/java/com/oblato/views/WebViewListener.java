package com.oblato.views;

/**
 * Callbacks from DiggWebView: page loaded (at 75% progress) or load error.
 */
public interface WebViewListener {
  void onPageLoaded(String url);

  void onLoadError(String url);
}
