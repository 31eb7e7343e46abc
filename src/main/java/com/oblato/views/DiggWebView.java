/*
 * WebView that loads either local HTML, with asset files as its base, or a remote URL under a
 * timeout. Each load first calls resetView, which sets the local flags and cancels any pending
 * timeout. It then blanks the page and reapplies settings that depend on those flags.
 * LinkWebViewClient and ProgressChromeClient read localContent, openExternalLinks and listenerRef.
 * TimeoutRunnable and the client report errors through notifyLoadError. The listener is held
 * weakly.
 */
package com.oblato.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class DiggWebView extends WebView {

  static {
    // Uses reflection to call a non-public static setCacheDisabled(true) on
    // android.webkit.CacheManager. Any Throwable is caught and logged, so class loading continues
    // when that class or method is absent.
    try {
      Class<?> c = Class.forName("android.webkit.CacheManager");
      Method m = c.getDeclaredMethod("setCacheDisabled", new Class[] {boolean.class});
      m.setAccessible(true);
      m.invoke(null, true);
    } catch (Throwable e) {
      Log.i("myapp", "Reflection failed", e);
    }
    initWebKit();
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static void initWebKit() {
  }

  /** Handler used to post the load timeout */
  private final Handler handler = new Handler();

  /** An internal runnable to prevent endless loading */
  private TimeoutRunnable timeoutTask;

  /** Indicates the content is the client's own assets rather than remote content */
  boolean localContent;

  /** Whether to open links in a webview or send to another activity */
  boolean openExternalLinks = false;

  /** The registered listener if any */
  WeakReference<WebViewListener> listenerRef;

  public DiggWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // In edit mode (the layout preview), no clients are attached, so only the bare WebView is
    // drawn.
    if (!isInEditMode()) {
      setWebViewClient(new LinkWebViewClient(this));
      setWebChromeClient(new ProgressChromeClient(this));
    }
  }

  public void loadHtml(String html) {
    resetView(true);
    loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
  }

  public void loadUrlWithTimeout(final String url, long timeout) {
    // resetView removes the previous timeoutTask before the next line replaces the reference.
    // Reversing the order would leave the old timeout able to fire.
    resetView(false);
    timeoutTask = new TimeoutRunnable(this, url);
    // If progress is still below 75 when the delay ends, TimeoutRunnable stops the load and
    // reports an error.
    handler.postDelayed(timeoutTask, timeout);
    loadUrl(url);
  }

  private void resetView(boolean loadingLocal) {
    openExternalLinks = loadingLocal;
    localContent = loadingLocal;
    handler.removeCallbacks(timeoutTask);
    stopLoading();
    clearView();
    loadUrl("about:blank");
    // configureSettings reads localContent, so it must run after localContent is set above.
    configureSettings();
  }

  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  private void configureSettings() {
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    // Local content gets scale 0, the default. Remote pages start at 60 percent and use zoom and a
    // wide viewport.
    setInitialScale(localContent ? 0 : 60);
    settings.setSupportZoom(!localContent);
    settings.setBuiltInZoomControls(!localContent);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      settings.setDisplayZoomControls(localContent);
    }
    settings.setUseWideViewPort(!localContent);
    // The layout algorithm is set only below KitKat.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      settings.setLayoutAlgorithm(
          localContent ? WebSettings.LayoutAlgorithm.SINGLE_COLUMN : WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
  }

  final void notifyLoadError(String url) {
    if (listenerRef != null) {
      WebViewListener listener = listenerRef.get();
      // The weak reference may already be cleared, and then no one is notified.
      if (listener != null) listener.onLoadError(url);
    }
  }

  public void setListener(WebViewListener listener) {
    // Changing the listener also cancels any pending timeout, so that timeout never reports to
    // either listener.
    handler.removeCallbacks(timeoutTask);
    if (listener != null) {
      this.listenerRef = new WeakReference<WebViewListener>(listener);
    } else {
      this.listenerRef = null;
    }
  }
}
