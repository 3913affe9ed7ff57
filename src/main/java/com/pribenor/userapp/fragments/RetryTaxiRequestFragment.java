/*
 * Shows the retry screen with a red button labelled retry; pressing it pops the top entry of the
 * fragment back stack.
 */
package com.pribenor.userapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import movebee.userapp.R;

public class RetryTaxiRequestFragment extends CommonBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = init(inflater, container, savedInstanceState, R.layout.retry_now_screen);

		setRedButtonText(getActivity().getString(R.string.retry_lowercase_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		return view;
	}

	/**
	 * Only the red button is handled; any other view ID falls through to the default case and does
	 * nothing.
	 */
	private OnClickListener setListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.redButton:
						getActivity().getSupportFragmentManager().popBackStack();
						break;

					default:
						break;
				}
			}
		};
	}
}
