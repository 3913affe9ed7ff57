/*
 * Shows the post-boarding screen, whose red button reports the rider safe to the server. On a
 * successful BaseResponse it clears the stored order id and the engaged and order-process flags.
 * It then pops the whole back stack and shows MenuFragment. Any other response text is shown as a
 * message, and a null response shows a server-not-contacted message.
 */
package com.pribenor.userapp.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;

public class UserLocTrackerFragment extends CommonBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View userLocationTrakerView = init(inflater, container, savedInstanceState,R.layout.safe_screen);
		setRedButtonText(getActivity().getString(R.string.safe_text));
		userLocationTrakerView.findViewById(R.id.redButton).setOnClickListener(setListener());
		// Saves this screen's name in preferences, as TaxiLocatorFragment does for its own screen.
		prefs.setFragmentName("UserLocTrackerFragment");
		return userLocationTrakerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the stored order-receive status each time this screen returns to the front.
		prefs.setOrderReceiveStatus(false);
	}

	private View.OnClickListener setListener(){
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.redButton:
					// Both networks are asked to be enabled if either reports off, then the
					// request is sent only when a connection is available.
					if (!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())) {
						Util.enable3GNetwotk(getActivity());
						Util.enableWifiNetwork(getActivity());
					}
					if (Util.isNetAvailable(getActivity())) {
						WebManager.getInstance().safeUser(getActivity(), UserLocTrackerFragment.this,prefs.getOrderRequestId());
					} else
						showMessage(R.string.internet_connection_lost);
					break;
				default:
					break;
				}
			}
		};
		return listener;
	}

	@Override
	public <T> void processResponse(T response) {
		if (response != null && response != "") {
			if (response instanceof BaseResponse) {
				BaseResponse baseResponse = (BaseResponse) response;
				if (baseResponse.getResponse().equals(Response.SUCCESS.name())) {
					// An empty order id together with the two cleared flags ends the current order
					// in preferences.
					prefs.saveOrderRequestId("");
					prefs.setUserEngagedWithDriver(false);
					prefs.setOrderProcessStatus(false);
					// getBackStackEntryAt(0) needs at least one entry; popping it inclusively
					// removes every entry, so MenuFragment becomes the only screen.
					int rootEntryId = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
					getActivity().getSupportFragmentManager().popBackStackImmediate(rootEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					myCallback.changeFragment(R.id.container, new MenuFragment(), "MenuFragment");
				} else {
					showMessage(baseResponse.getResponse());
				}
			}
		} else {
			showMessage(R.string.server_not_contacted);
		}
	}
}
