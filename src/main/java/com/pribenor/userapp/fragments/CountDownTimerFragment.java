/*
 * Runs a three-minute wait after a taxi order request, blinking the red button every second, and
 * moves to TaxiLocatorFragment when an order status broadcast arrives or when an accepted order
 * was recorded while the app was in the background. onCreateView reads the order id, requests the
 * current order status with this fragment as the callback, and starts the timer. onResume and
 * onPause register and unregister the receiver as a pair and report visibility to
 * TaxiUserApplication. When the timer runs out while the screen is hidden, onFinish sets a
 * preference flag, and the next onResume turns that flag into the retry screen.
 */
package com.pribenor.userapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class CountDownTimerFragment extends CommonBaseFragment {

	protected static final String TAG = CountDownTimerFragment.class.getSimpleName();
	/**
	 * Created once in displayTimerTask. Every hand-off cancels it first, so a later onFinish
	 * cannot push the retry screen over the new one.
	 */
	public CountDownTimer countDownTimer;
	private TextView timerTextView;
	
	private ImageButton redButton;
	/**
	 * Flips on every tick, so the button background swaps between the two drawables once a second.
	 */
	private boolean redButtToggle = false;
	public boolean isOrederResponseReceive = false;
	/**
	 * Created with the fragment, so onPause unregisters the same instance that onResume
	 * registered.
	 */
	private OrderRequsestStatusReceiver orderRequsestStatusReceiver = new OrderRequsestStatusReceiver();
	private AppPreferences prefs;
	/**
	 * Stays null when no arguments were given. It is forwarded to TaxiLocatorFragment on both
	 * hand-off paths.
	 */
	private String orderRequestId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater, container, savedInstanceState, R.layout.count_down_timer_screen);

		prefs = new AppPreferences(getActivity());
		setRedButtonText("");

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			orderRequestId = mBundle.getString("orderRequestId");
		}
		
		WebManager.getInstance().getOrderCurrentStatus(getActivity(), this, prefs.getOrderRequestId());
		
		redButton = (ImageButton) view.findViewById(R.id.redButton);
		timerTextView = (TextView) view.findViewById(R.id.timerText);

		// Runs after the views are found, because onTick writes to redButton and timerTextView.
		displayTimerTask();
		return view;
	}

	@Override
	public void onResume() {
		TaxiUserApplication.fragmentResumed();
		// The stored accepted-order details are read by position: 0 is the plate, 1 and 2 are the
		// coordinates parsed to double, and 7 is the mobile number.
		if (Util.IS_ORDER_RECEIVE_IN_BACKGROUND) {
			TaxiLocatorFragment taxiLocatorFragment = new TaxiLocatorFragment();
			Bundle taxiLocatorBundle = new Bundle();
			
			taxiLocatorBundle.putString("taxi_license_plate", prefs.getAcceptedOrderDetails()[0].toString());
			taxiLocatorBundle.putDouble("driverLat", Double.parseDouble(prefs.getAcceptedOrderDetails()[1].toString()));
			taxiLocatorBundle.putDouble("driverLng", Double.parseDouble(prefs.getAcceptedOrderDetails()[2].toString()));
			taxiLocatorBundle.putString("mobile", prefs.getAcceptedOrderDetails()[7].toString());
			taxiLocatorBundle.putString("orderRequestId",orderRequestId);
			taxiLocatorFragment.setArguments(taxiLocatorBundle);
			
			countDownTimer.cancel();
			myCallback.changeFragment(R.id.container, taxiLocatorFragment, "CountDownTimerFragment");
		}
		registerAppReceiver(orderRequsestStatusReceiver,
				new IntentFilter("com.pribenor.userapp.REQUEST_ORDER_STATUS"));
		
		// Set by onFinish when the timer ended while the screen was hidden. It is cleared first so
		// the retry screen opens only once.
		if (prefs.getCountDownTimerState()) {
			prefs.setCountDownTimerState(false);
			getActivity().getSupportFragmentManager().popBackStack();
			myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(), "RetryTaxiRequestFragment");
		}
		super.onResume();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED keeps
		// other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TaxiUserApplication.fragmentPaused();
		// Unregistering a receiver that is not registered throws. Each onPause follows an onResume
		// that registered it.
		if (orderRequsestStatusReceiver != null) {
			getActivity().unregisterReceiver(orderRequsestStatusReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
	}
	class OrderRequsestStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isOrederResponseReceive = true;

			intent.getStringExtra("message");
			TaxiLocatorFragment taxiLocatorFragment = new TaxiLocatorFragment();
			Bundle taxiLocatorBundle = new Bundle();
			// lat and lng arrive as strings. A missing or non-numeric extra makes
			// Double.parseDouble throw.
			taxiLocatorBundle.putString("estimated_arrival_time", intent.getStringExtra("estimated_arrival_time"));
			taxiLocatorBundle.putString("estimated_fare", intent.getStringExtra("estimated_fare"));
			taxiLocatorBundle.putString("taxi_license_plate", intent.getStringExtra("taxi_license_plate"));
			taxiLocatorBundle.putDouble("driverLat", Double.parseDouble(intent.getStringExtra("lat")));
			taxiLocatorBundle.putDouble("driverLng", Double.parseDouble(intent.getStringExtra("lng")));
			taxiLocatorBundle.putString("source_address", intent.getStringExtra("source_address"));
			taxiLocatorBundle.putString("destination_address", intent.getStringExtra("destination_address"));
			taxiLocatorBundle.putString("mobile", intent.getStringExtra("mobile"));
			taxiLocatorBundle.putString("orderRequestId",orderRequestId);
			
			taxiLocatorFragment.setArguments(taxiLocatorBundle);
			countDownTimer.cancel();
			myCallback.changeFragment(R.id.container, taxiLocatorFragment, "CountDownTimerFragment");

		}

	}

	private void displayTimerTask() {
		// A second call does not start another timer; it shows the please-wait message instead.
		if (countDownTimer == null) {
			// Total 3 * 60 * 1000 = 180000 ms, with one tick every 1000 ms.
			countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					// Example: 125000 ms gives 125 s, which is 5 seconds and 2 minutes, shown as
					// "2:05". Below a minute, 7000 ms shows ":07".
					int seconds = (int) (millisUntilFinished / 1000) % 60;
					int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);

					if (redButtToggle) {
						redButton.setBackgroundResource(R.drawable.red_rounded_butt);

					} else {
						redButton.setBackgroundResource(R.drawable.red_rounded_butt_hover);
					}
					redButtToggle = !redButtToggle;

					Log.e(TAG, "time left-" + minutes + ":" + seconds);

					if (minutes == 0) {
						if (seconds < 10) {
							timerTextView.setText(":0" + seconds);
						} else {
							timerTextView.setText(":" + seconds);
						}

					} else {
						if (seconds < 10) {
							timerTextView.setText(minutes + ":0" + seconds);
						} else {
							timerTextView.setText(minutes + ":" + seconds);
						}
					}

				}

				@Override
				public void onFinish() {
					// When visible, the screen pops itself and shows the retry screen. When
					// hidden, it only records the expiry for onResume.
					if (TaxiUserApplication.isCountDownFragmnetVisible()) {
						getActivity().getSupportFragmentManager().popBackStack();
						myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(),
								"RetryTaxiRequestFragment");
					} else {
						prefs.setCountDownTimerState(true);
					}
				}

			}.start();
		} else {
			showMessage(R.string.please_wait_to_finish);
		}
	}

}
