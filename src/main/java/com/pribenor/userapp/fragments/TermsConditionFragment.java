/*
 * Shows the terms and conditions page in a WebView, with a red back button that removes this
 * fragment from the stack. The page loads from a remote address with JavaScript enabled, fitted to
 * the screen width and with built-in zoom controls.
 */
package com.pribenor.userapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pribenor.userapp.ui.CustomWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import movebee.userapp.R;

@SuppressLint("SetJavaScriptEnabled")
public class TermsConditionFragment extends CommonBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = init(inflater, container, savedInstanceState,R.layout.terms_condition_screen);
		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());
		WebView aboutWebView = (WebView) view.findViewById(R.id.aboutWebView);
		// A transparent background lets the screen layout show behind the page.
		aboutWebView.setBackgroundColor(Color.TRANSPARENT);
		aboutWebView.getSettings().setJavaScriptEnabled(true);
		// Page navigation events are handled by CustomWebViewClient, which receives the hosting
		// activity.
		aboutWebView.setWebViewClient(new CustomWebViewClient(getActivity()));
		// Overview mode together with a wide viewport zooms the page out so its full width fits
		// the screen.
		aboutWebView.getSettings().setLoadWithOverviewMode(true);
		aboutWebView.getSettings().setUseWideViewPort(true);
		aboutWebView.loadUrl("https://www.taxiapp.example/#!terms-and-cond/cdam");
		// clearCache(true) also deletes cached files on disk, and clearHistory leaves the WebView
		// with no back history.
		aboutWebView.clearCache(true);
		aboutWebView.clearHistory();
		aboutWebView.getSettings().setJavaScriptEnabled(true);
		aboutWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		aboutWebView.getSettings().setBuiltInZoomControls(true);
		return view;
	}
	
	
	private View.OnClickListener setListener(){
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.redButton:
					// The back button only removes this fragment; the WebView is not navigated
					// back.
					removeCurrentFragementFromStack();
					break;
				default:
					break;
				}
			}
		};
		return listener;
	}
	
	private String readTextFromResource(int resourceID) {
		InputStream raw = getActivity().getResources().openRawResource(resourceID);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int i;
		try {
			i = raw.read();
			while (i != -1) 
			{
				stream.write(i);
				i= raw.read();
			}
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return stream.toString();
	}
}
