/*
 * Lets the user send a location alert. On creation it checks the login status through DataManager,
 * takes the current location from LocationUtil, and shows its reverse-geocoded address and country
 * line. The send button posts the coordinates and the stored user ID through WebManager.moveAlert,
 * while the red back button and cancel both leave the screen. processResponse shows a success
 * dialog and leaves on SUCCESS, and logs the user out on INVALID_USER.
 */
package com.pribenor.userapp.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.WebManager;

import java.util.List;
import java.util.Locale;

import movebee.userapp.R;

public class SendBroadcastFragment extends CommonBaseFragment {
	private static final String TAG = SendBroadcastFragment.class.getSimpleName();
	private TextView broadCastLocation, broadCastCountryName;
	/**
	 * Read once in onCreateView and reused by the send button, so the alert carries the position
	 * from when the screen opened, not a fresh fix.
	 */
	private Location location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = init(inflater, container, savedInstanceState, R.layout.send_broadcast_screen);

		DataManager.getInstance().userLoginStatus(getActivity(), SendBroadcastFragment.this);

		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));
		view.findViewById(R.id.sendButt).setOnClickListener(setListener());
		view.findViewById(R.id.cancelButt).setOnClickListener(setListener());
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		broadCastLocation = (TextView) view.findViewById(R.id.broadCastLocationTextView);
		broadCastCountryName = (TextView) view.findViewById(R.id.broadcastCountryName);

		location = LocationUtil.getLocation(getActivity());

		if (location != null) {
			Address address = getAddress(location.getLatitude(), location.getLongitude());
			if (address != null) {
				broadCastLocation
						.setText(address.getAddressLine(0) + " " + address.getAddressLine(1));
				broadCastCountryName.setText(address.getAddressLine(2));
			} else {
				showMessage(R.string.location_not_found);
			}
		} else {
			broadCastLocation.setText(getActivity().getResources().getString(R.string.location_not_found));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// The nested map fragment with this ID is removed before the base class tears the view
		// down.
		removeNestedMapFragment(R.id.moveAlertMapFragment);
		super.onDestroyView();
	}

	private OnClickListener setListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {

					case R.id.redButton:
						removeCurrentFragementFromStack();
						break;

					case R.id.cancelButt:
						removeCurrentFragementFromStack();
						break;

					case R.id.sendButt:
						// The flag is set on every press, even when location is null and no
						// request is sent.
						Util.BLOW_WHISTLE = true;
						if (location != null) {
							WebManager.getInstance().moveAlert(getActivity(), SendBroadcastFragment.this,
									location.getLatitude(), location.getLongitude(),
									prefs.getUid());
						}
						break;
					default:
						break;
				}
			}
		};
	}

	/** Getting address from latitude and longitude. */
	public Address getAddress(double lat, double lng) {
		Address address = null;
		String addres = "";

		try {
			List<Address> addresses;

			// At most one result is requested. The loop joins all its address lines, and the
			// joined string only decides whether the first Address is returned. Any exception,
			// such as the geocoder service failing, is printed and null is returned.
			addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses.size() > 0) {

				for (Integer i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					addres = (addres.equals("")) ? addres : addres + ", ";
					addres += addresses.get(0).getAddressLine(i);
				}

				if (addres != "") {
					address = addresses.get(0);
				}
			}
		} catch (Exception ex) {

			System.err.println(ex);
		}

		return address;
	}

	@Override
	public <T> void processResponse(T response) {

		// A null or empty reply means the server was not reached; a non-success reply other than
		// INVALID_USER produces no message.
		if (response != null && response != "") {
			if (response instanceof BaseResponse) {
				BaseResponse whistleResponse = (BaseResponse) response;
				if (whistleResponse.getResponse().equals(Response.SUCCESS.name())) {
					Log.e(TAG, "Whistle alert send successfully");

					Util.showDialog(getActivity(), getResources().getString(R.string.popup_app_title),
							getResources().getString(R.string.alert_send_successfully));

					removeCurrentFragementFromStack();

				} else {

					if (whistleResponse.getResponse().equals(Response.INVALID_USER.name())) {

						userLogout(getActivity());
					}
				}
			}
		} else {

			showMessage(R.string.server_not_contacted);
		}
	}
}
