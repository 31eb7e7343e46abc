/*
 * Builds the WebView in code rather than from a layout, after the base class's onCreate has run,
 * sets it as the whole content view, and only then loads the URL.
 */
package com.oblato.activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the "url" extra in a web view under the toolbar.
 */
public class WebViewActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
