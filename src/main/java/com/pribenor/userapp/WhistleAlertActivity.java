/*
 * Alert screen driven by the string extras lat, lng, trust, untrust and broadcast_id. It geocodes
 * the coordinates into a city line and a country line, shows the trust counts prefixed with + and
 * -, and sounds a horn during a ten-second countdown. The send button cancels the countdown and
 * opens RateAlertActivity with the same broadcast id. onDestroy cancels the timer and releases the
 * player.
 */
package com.pribenor.userapp;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import movebee.userapp.R;

public class WhistleAlertActivity extends Activity {

	private String broadcast_id;
	private CountDownTimer whistleCountDownTimer;
	private String cityAddress;
	private String country;
	private MediaPlayer mediaPlayer;
	private String TAG = WhistleAlertActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_notification_dialog);

		TextView trustCounter = (TextView) findViewById(R.id.positiveCounter);
		TextView untrustCounter = (TextView) findViewById(R.id.negativeCounter);
		final TextView locationAlertTextView = (TextView) findViewById(R.id.locationAlertTextView);
		final TextView countryName = (TextView) findViewById(R.id.countryName);
		Intent intent = getIntent();
		String lat = intent.getStringExtra("lat");
		String lng = intent.getStringExtra("lng");
		String trust = intent.getStringExtra("trust");
		String untrust = intent.getStringExtra("untrust");
		broadcast_id = intent.getStringExtra("broadcast_id");
		// A missing extra makes parseDouble throw NullPointerException, and non-numeric text makes
		// it throw NumberFormatException; neither is caught, so onCreate fails.
		final double latitude = Double.parseDouble(lat);
		final double longitude = Double.parseDouble(lng);

		// Must run before the setText calls below because it fills cityAddress and country. If
		// geocoding fails they stay null, and TextView shows null text as empty.
		loadAddress(latitude, longitude);

		mediaPlayer = MediaPlayer.create(WhistleAlertActivity.this, R.raw.bike_horn);

		trustCounter.setText("+ " + trust);
		untrustCounter.setText("- " + untrust);
		locationAlertTextView.setText(cityAddress);
		countryName.setText(country);

		blowWhistle();

		findViewById(R.id.sendButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.sendButt) {
					// Cancelling first stops further ticks from starting the horn after the screen
					// has moved on.
					whistleCountDownTimer.cancel();
					Intent intent = new Intent(WhistleAlertActivity.this, RateAlertActivity.class);
					intent.putExtra("broadcast_id", broadcast_id);
					startActivity(intent);
					WhistleAlertActivity.this.finish();
				}
			}
		});

	}

	private void blowWhistle() {

		// Ten seconds with a tick each second.
		whistleCountDownTimer = new CountDownTimer(10000, 1000) {

			public void onTick(long millisUntilFinished) {
				// The cast applies before the division, so this is whole seconds rounded down:
				// 9996 ms gives 9 and 5004 ms gives 5. The horn therefore starts near the first
				// second and again near the fifth second of the countdown.
				int secondsUntilFinish = (int) millisUntilFinished / 1000;

				if (secondsUntilFinish == 5 || secondsUntilFinish == 9) {
					mediaPlayer.start();
				} else if (secondsUntilFinish == 5 || secondsUntilFinish == 9) {

					mediaPlayer.stop();
				}
			}

			public void onFinish() {
				Log.d(TAG, "finished countdown timer");
				mediaPlayer.stop();
			}

		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would otherwise start the released player.
		whistleCountDownTimer.cancel();
		mediaPlayer.release();
	}

	public void loadAddress(double lat, double lng) {
		try {

			final Geocoder geocoder = new Geocoder(WhistleAlertActivity.this, Locale.getDefault());
			final List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

			if (addresses.size() > 0) {

				String addressString = "";

				// getMaxAddressLineIndex is -1 for an address with no lines, so the loop does not
				// run and the string keeps the same empty literal. The check below then skips the
				// block.
				for (Integer i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					if (!addressString.equals("")) {
						addressString += ", ";
					}
					addressString += addresses.get(0).getAddressLine(i);
				}

				if (addressString != "") {

					Address address = addresses.get(0);
					// An address with one line has no second line to add.
					cityAddress = address.getAddressLine(0) + (address.getAddressLine(1) != null ? " " + address.getAddressLine(1) : "");
					// Null when the address has fewer than three lines.
					country = address.getAddressLine(2);

				}

			}

		} catch (Exception e) {
			System.err.println(e);
		}
	}

}
