/*
 * Shows a remote privacy-policy page in a WebView inside the terms layout, and relabels the red
 * button as a back button that pops this fragment off the stack.
 */
package com.pribenor.userapp.fragments;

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

public class PrivacyPolicyFragment extends CommonBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, container, savedInstanceState, R.layout.terms_condition_screen);
		
		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));

		view.findViewById(R.id.redButton).setOnClickListener(setListener());
		WebView aboutWebView = (WebView) view.findViewById(R.id.aboutWebView);
		aboutWebView.setBackgroundColor(Color.TRANSPARENT);
		aboutWebView.setWebViewClient(new CustomWebViewClient(getActivity()));
		// Overview mode and a wide viewport together scale the page to fit the screen width.
		aboutWebView.getSettings().setLoadWithOverviewMode(true);
		aboutWebView.getSettings().setUseWideViewPort(true);
		 aboutWebView.loadUrl("https://www.appvendor.example/#!privacy/c1e00");
		 // Clears the cache and history right after the load call, so no earlier page remains in
		 // back navigation.
		 aboutWebView.clearCache(true);
		 aboutWebView.clearHistory();
		 aboutWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			aboutWebView.getSettings().setBuiltInZoomControls(true);
		return view;
	}
	
	private View.OnClickListener setListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.redButton:
					removeCurrentFragementFromStack();
					break;

				default:
					break;
				}

			}
		};
	}
	/**
	 * Reads the raw resource one byte at a time until read returns -1, then decodes the buffer
	 * with the platform default charset; on IOException it prints the stack trace and returns
	 * whatever was read so far.
	 */
	private String readTextFromResource(int resourceID){
		InputStream raw =  getActivity().getResources().openRawResource(resourceID);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		int i;
		try{
		  i = raw.read();
		  while (i!=-1)
		   {
		     stream.write(i);
		     i = raw.read();
		   }
		   raw.close();
		}catch (IOException e) {
		  e.printStackTrace();
		}
		return stream.toString();
	}


}
