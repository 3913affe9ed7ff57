/*
 * Shows the page at the "url" extra in a WebView with JavaScript on. Links open inside the same
 * view, and the progress bar is hidden once a page finishes loading. The hardware Back key walks
 * back through the page history before leaving. The share button sends the URL plus two app-store
 * strings as plain text.
 */
package com.pribenor.userapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pribenor.userapp.ui.AppHeader;

import movebee.userapp.R;

public class WikiWebView extends Activity {

	private WebView mWebView;

	private ProgressBar progressbar;
	private String url;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_conditions);
		
		try {
			LinearLayout rootContainer = (LinearLayout) findViewById(R.id.topHeaderContainer);
			new AppHeader(WikiWebView.this, rootContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// The launching intent must carry extras with a "url" entry; getExtras() returns null when
		// there are none.
		url = getIntent().getExtras().getString("url");

		mWebView = (WebView) findViewById(R.id.webView1);
		findViewById(R.id.backButton).setOnClickListener(clickListener);
		findViewById(R.id.shareButton).setOnClickListener(clickListener);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		// Javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new myWebClient());
		mWebView.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		// Only consumes Back while the WebView has history. Otherwise the default handling runs
		// and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// onPageStarted does not show the bar again, so it stays hidden for every later page.
			progressbar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this view and returning true keeps navigation inside the app
			// instead of passing the link to a browser.
			view.loadUrl(url);
			return true;

		}

	}

	/**
	 * Field initialisers run at construction, before onCreate, so this listener already exists
	 * when onCreate attaches it to the buttons.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shareButton:
				final Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				// The text body is the URL, a blank line, the Play store string, a blank line,
				// then the App Store string.
				String shareBodyText = url + "\n\n" + getResources().getString(R.string.mobile_app_at_google_play)
						+ "\n\n" + getResources().getString(R.string.available_in_app_store);

				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "movebee user share article");
				startActivityForResult(sharingIntent, 100);
				break;
			case R.id.backButton:
				// onBackPressed skips the onKeyDown override, so this on-screen button leaves the
				// activity even when the WebView has history.
				WikiWebView.this.onBackPressed();
				break;
			}
		}
	};
}
