/*
 * Makes the WebView open every followed link itself.
 */
package com.pribenor.userapp.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link the page opens in the same WebView instead of an outside browser.
 */
public class CustomWebViewClient extends WebViewClient {

	public CustomWebViewClient(Context context) {
		super();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true marks the URL as handled, after loadUrl has put it in the same view.
		view.loadUrl(url);
		return true;
	}
}
