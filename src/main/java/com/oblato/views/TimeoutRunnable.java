/*
 * When it runs, stops the web view and reports the URL as failed if progress is still below 75.
 */
package com.oblato.views;

class TimeoutRunnable implements Runnable {
  final DiggWebView webView;
  String url;

  TimeoutRunnable(DiggWebView webView, String url) {
    this.webView = webView;
    this.url = url;
  }

  @Override
  public void run() {
    if (webView.getProgress() < 75) {
      webView.stopLoading();
      webView.notifyLoadError(url);
    }
  }
}
