/*
 * Counts down to the order's stored expiry time and shows days and hours only for scheduled
 * orders. It offers a cancel button and watches for the order being accepted. Acceptance is
 * learned in three ways: a status broadcast, a server status reply to processResponse, or polling.
 * Polling happens every 20 timer ticks and on each UPDATE_LOCATION broadcast. All three paths
 * record acceptance in AppPreferences and then call handleAcceptedOrder, which either moves to
 * TaxiLocatorFragment or shows a dialog. A new status request starts only after the previous
 * orderCurrentStatusTask has finished. Receivers live between onResume and onPause. An expiry that
 * happens while the screen is hidden is kept in a preference flag for the next onResume.
 */
package com.pribenor.userapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.entity.CancelOrder;
import com.pribenor.userapp.entity.OrderRequestStatus;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;
import com.pribenor.userapp.web.core.HttpTask;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

@SuppressLint("ValidFragment")
public class CountDownTimerFragmentNew extends CommonBaseFragment {

	protected static final String TAG = CountDownTimerFragmentNew.class.getSimpleName();

	private ImageButton redButView;
	private boolean redButtToggle = false;
	private CountDownTimer countDownTimer;
	private TextView days_timer, hours_timer, minutes_timer, seconds_timer;
	private Button CountDownCancelButt, orderTypeButton;
	private IntentFilter orderRequestStatusFilter;
	private OrderRequsestReceiver orderRequsestStatusReceiver;
	private AlarmManagerReceiver alarmManagerReceiver;
	/**
	 * Millisecond units used to split the remaining time, for example DAY = 86400000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;
	private static final long HOUR = 60 * 60 * 1000;
	private static final long MINUTE = 60 * 1000;
	private static final long SECOND = 1000;
	private AlertDialog orderInitiatedAlertDialog;
	private AlertDialog orderAcceptedAlertDialog;
	/**
	 * Lets a dialog show once for each acceptance event. Each caller resets it to true, and the
	 * first call outside the final window sets it back to false.
	 */
	private boolean isDialogVisible = true;
	/**
	 * Holds the most recent status request. Polls check that its status is FINISHED, so at most
	 * one request is in flight.
	 */
	private HttpTask<OrderRequestStatus> orderCurrentStatusTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater, container, savedInstanceState, R.layout.count_down_timer_screen_new);
		setRedButtonText("");
		redButView = (ImageButton) view.findViewById(R.id.redButton);
		days_timer = (TextView) view.findViewById(R.id.days_timer);
		hours_timer = (TextView) view.findViewById(R.id.hours_timer);
		minutes_timer = (TextView) view.findViewById(R.id.minutes_timer);
		seconds_timer = (TextView) view.findViewById(R.id.seconds_timer);
		orderTypeButton = (Button) view.findViewById(R.id.nowOrder);
		CountDownCancelButt = (Button) view.findViewById(R.id.CountDownCancelButt);
		LinearLayout dayContainer = (LinearLayout) view.findViewById(R.id.dayContainer);
		LinearLayout hoursContainer = (LinearLayout) view.findViewById(R.id.hoursContainer);
		((LauncherActivity) getActivity()).getTaxiResponse();
		orderRequestStatusFilter = new IntentFilter("com.pribenor.userapp.REQUEST_ORDER_STATUS");
		orderRequsestStatusReceiver = new OrderRequsestReceiver();
		prefs.setFragmentName("CountDownTimerFragmentNew");
		// order type 0 is an order for now, anything else is a scheduled order
		if(prefs.getOrderTypeStatus().intValue() == 0){
			orderTypeButton.setText(getResources().getString(R.string.now_order));
			dayContainer.setVisibility(View.GONE);
			hoursContainer.setVisibility(View.GONE);
		}else{
			orderTypeButton.setText(getResources().getString(R.string.schedule_order));
			dayContainer.setVisibility(View.VISIBLE);
			hoursContainer.setVisibility(View.VISIBLE);
		}
		
		
		// Starts after the timer views are bound, because onTick writes to them.
		displayTimerTask();

		CountDownCancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer stops before cancelling so that expiry cannot open the retry screen
				// while the cancel request runs. The reply comes back to processResponse as a
				// CancelOrder.
				countDownTimer.cancel();
				WebManager.getInstance().cancelOrder(getActivity(), CountDownTimerFragmentNew.this,
						prefs.getOrderRequestId());
			}
		});
		
		alarmManagerReceiver = new AlarmManagerReceiver();
		// Stored so later polls can see whether this first request has finished.
		orderCurrentStatusTask = WebManager.getInstance().getOrderCurrentStatus(getActivity(), this,
				prefs.getOrderRequestId());
		return view;
	}

	private void handleAcceptedOrder() {
		try {
			if (prefs.getOrderTypeStatus().intValue() == 0) {
				
				// For now orders, a poll fires only when timeDiff[1] is 0 and timeDiff[2] is below
				// 10. It also needs the previous request to be finished and no acceptance to be
				// recorded yet.
				Integer[] timeDiff = Util.getTimeDifference(prefs.getScheduleOrderExpiryTime());
				if(timeDiff[1]==0 && timeDiff[2]<10){	
					if((orderCurrentStatusTask!=null && orderCurrentStatusTask.getStatus()==AsyncTask.Status.FINISHED) && !prefs.getOrderReceiveStatus()){
						orderCurrentStatusTask = WebManager.getInstance().getOrderCurrentStatus(getActivity(), this,
								prefs.getOrderRequestId());
					}
				}
				// Navigation needs both visibility and recorded acceptance. If either is missing
				// nothing happens, and a later alarm, poll or onResume checks again.
				if(TaxiUserApplication.isCountDownFragmnetVisible() && prefs.getOrderReceiveStatus()){
					stopScheduleOrderAlarmService(getActivity());
					// The timer is cancelled before the screen is swapped, so onFinish cannot push
					// the retry screen afterwards.
					cancelCountDownTimer();
					if(myCallback!=null){
						myCallback.changeFragment(R.id.container, new TaxiLocatorFragment(), "TaxiLocatorFragment");
					}
				}
			} else {

				Integer[] timeDiff = Util.getTimeDifference(prefs.getScheduleOrderExpiryTime());
				// For scheduled orders the same poll and hand-off happen only when timeDiff[1] is
				// 0 and timeDiff[0] is below 2. Outside that window a dialog is shown instead.
				if (timeDiff[1] == 0 && timeDiff[0] < 2) {	
					if((orderCurrentStatusTask!=null && orderCurrentStatusTask.getStatus()==AsyncTask.Status.FINISHED) && !prefs.getOrderReceiveStatus()){
						orderCurrentStatusTask = WebManager.getInstance().getOrderCurrentStatus(getActivity(), this,
								prefs.getOrderRequestId());
					}
					if(TaxiUserApplication.isCountDownFragmnetVisible() && prefs.getOrderReceiveStatus()){
						cancelCountDownTimer();
						stopScheduleOrderAlarmService(getActivity());
						// Dismisses the accepted dialog from an earlier call before leaving the
						// screen.
						if(orderAcceptedAlertDialog!=null){
							orderAcceptedAlertDialog.cancel();
						}
						if(myCallback!=null){
							myCallback.changeFragment(R.id.container, new TaxiLocatorFragment(), "TaxiLocatorFragment");
						}
					}
				} else {
					if (isDialogVisible) {
						// Always true at this point, so this sets the gate to false and later
						// calls show no dialog until a caller resets it.
						isDialogVisible = isDialogVisible ? false : true;
						if (prefs.getOrderReceiveStatus()) {
							// Once the order is accepted, the in-process dialog is replaced by the
							// accepted one.
							if (orderInitiatedAlertDialog != null) {
								orderInitiatedAlertDialog.cancel();
							}
							orderAcceptedAlertDialog = Util.showDialog(getActivity(), getActivity().getResources()
									.getString(R.string.popup_app_title), getActivity().getResources().getString(
									R.string.your_order_has_been_accepted));
						
						} else {
							orderInitiatedAlertDialog = Util.showDialog(getActivity(), getActivity().getResources()
									.getString(R.string.popup_app_title), getActivity().getResources().getString(
									R.string.your_order_is_in_process));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the checks or the navigation is printed and dropped, so the
			// receiver and timer callers carry on.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		setAlarmForScheduleOrder(getActivity());
		TaxiUserApplication.fragmentResumed();
		// Acceptance recorded in the background is rechecked now, with the dialog gate reopened.
		if (Util.IS_ORDER_RECEIVE_IN_BACKGROUND) {
			isDialogVisible = true;
			handleAcceptedOrder();
		}
		registerAppReceiver(orderRequsestStatusReceiver, orderRequestStatusFilter);
		registerAppReceiver(alarmManagerReceiver, new IntentFilter("com.pribenor.userapp.UPDATE_LOCATION"));
		// A countdown that ran out while the screen was in the background opens the retry screen now.
		if (prefs.getCountDownTimerState()) {
			prefs.setCountDownTimerState(false);
			getActivity().getSupportFragmentManager().popBackStack();
			stopScheduleOrderAlarmService(getActivity());
			myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(), "RetryTaxiRequestFragment");
		}
		super.onResume();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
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
		if (orderRequsestStatusReceiver != null) {
			getActivity().unregisterReceiver(orderRequsestStatusReceiver);
		}
		if(alarmManagerReceiver!=null){
			getActivity().unregisterReceiver(alarmManagerReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelCountDownTimer();
	}

	private void displayTimerTask() {
		// Clears an expiry flag left by an earlier timer, so onResume does not jump to the retry
		// screen. The length is the expiry time minus now. An expiry already in the past gives a
		// non-positive length, and CountDownTimer then calls onFinish straight away.
		if (countDownTimer == null) {
			prefs.setCountDownTimerState(false);
			startCountDownTimer(prefs.getScheduleOrderExpiryTime() - System.currentTimeMillis());
		} else {
			showMessage(R.string.please_wait_to_finish);
		}
	}

	public class AlarmManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Each UPDATE_LOCATION broadcast reruns the acceptance check.
				handleAcceptedOrder();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public <T> void processResponse(T response) {
		if(response!=null && response!=""){
		if (response instanceof CancelOrder) {
			// Parsing Cancel Response
			CancelOrder cancelOrderResponse = (CancelOrder) response;
			if (cancelOrderResponse.getResponse().equals(Response.SUCCESS.name())) {

				prefs.setOrderProcessStatus(false);
				prefs.setOrderReceiveStatus(false);

				// Pops back to the first back stack entry inclusive, which clears the whole order
				// flow before the main screen is shown. This needs at least one back stack entry.
				int fragmentId = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
				getActivity().getSupportFragmentManager().popBackStackImmediate(fragmentId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				myCallback.changeFragment(R.id.container, MainScreenFragment.getInstance(), "MainScreenFragment");

			}
		} else if (response instanceof OrderRequestStatus) {
			OrderRequestStatus orderRequestStatus = (OrderRequestStatus) response;
			// Counts as accepted only on SUCCESS with isCancelled "0". It stores the taxi details
			// and the accepted flag before rerunning the check, because handleAcceptedOrder reads
			// them from prefs.
			if (orderRequestStatus.getResponse().equals(Response.SUCCESS.name()) && orderRequestStatus.getIsCancelled().equals("0")) {

				Util.showOrderStatusNotification(getActivity(), getActivity().getResources().getString(R.string.order_accepted), "");
				prefs.setAcceptedOrderDetails(orderRequestStatus.getLat(), orderRequestStatus.getLng(), orderRequestStatus.getTaxiNumber(),
						orderRequestStatus.getMobile());
				prefs.setOrderReceiveStatus(true);
				isDialogVisible = true;
				handleAcceptedOrder();

			}
		}
		}
	}

	class OrderRequsestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on this action is taken as acceptance. Its extras are stored before
			// the check runs.
			prefs.setOrderReceiveStatus(true);
			prefs.setAcceptedOrderDetails(intent.getStringExtra("lat"), intent.getStringExtra("lng"),
					intent.getStringExtra("taxi_license_plate"), intent.getStringExtra("mobile"));
			isDialogVisible = true;
			handleAcceptedOrder();
		}
	}

	private void startCountDownTimer(long timerlimit) {

		// Example: 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second, and each field
		// shows "01".
		countDownTimer = new CountDownTimer(timerlimit, SECOND) {
			
			// ticks since the last order status poll
			int i = 0;
			@Override
			public void onTick(long millisUntilFinished) {

				int days = (int) (millisUntilFinished / DAY);
				int hours = (int) ((millisUntilFinished / HOUR) % 24);
				int minutes = (int) ((millisUntilFinished / MINUTE) % 60);
				int seconds = (int) ((millisUntilFinished / SECOND) % 60);

				if (redButtToggle) {
					redButView.setBackgroundResource(R.drawable.red_rounded_butt);

				} else {
					redButView.setBackgroundResource(R.drawable.red_rounded_butt_hover);
				}

				redButtToggle = !redButtToggle;
				String seconds_time, minutes_time, hours_time, days_time;

				if (seconds < 10) {
					seconds_time = "0" + seconds;
				} else {
					seconds_time = "" + seconds;
				}

				if (minutes < 10) {
					minutes_time = "0" + minutes;
				} else {
					minutes_time = "" + minutes;
				}

				if (hours < 10) {
					hours_time = "0" + hours;
				} else {
					hours_time = "" + hours;
				}

				if (days < 10) {
					days_time = "0" + days;
				} else {
					days_time = "" + days;
				}

				Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digit.ttf");
				days_timer.setTypeface(myTypeface);
				days_timer.setText(days_time);

				hours_timer.setText(hours_time);
				hours_timer.setTypeface(myTypeface);

				minutes_timer.setText(minutes_time);
				minutes_timer.setTypeface(myTypeface);

				seconds_timer.setTypeface(myTypeface);
				seconds_timer.setText(seconds_time);
				// i starts at 0 and is incremented after this check. The first poll therefore
				// comes on the 21st tick and then every 20 ticks, about 20 seconds at one tick a
				// second.
				if(i==20){
					if((orderCurrentStatusTask!=null && orderCurrentStatusTask.getStatus()==AsyncTask.Status.FINISHED) && !prefs.getOrderReceiveStatus()){
						orderCurrentStatusTask = WebManager.getInstance().getOrderCurrentStatus(getActivity(), CountDownTimerFragmentNew.this,
								prefs.getOrderRequestId());
					}
					i= 0;
					}
				i++;

			}

			@Override
			public void onFinish() {
				// Same rule as the visible or hidden expiry handling above, but the alarm service
				// is stopped before the retry screen opens.
				if (TaxiUserApplication.isCountDownFragmnetVisible()) {
					getActivity().getSupportFragmentManager().popBackStack();
					stopScheduleOrderAlarmService(getActivity());
					myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(), "RetryTaxiRequestFragment");
				} else {
					prefs.setCountDownTimerState(true);
				}
			}

		}.start();
	}

	private void cancelCountDownTimer() {
		// countDownTimer exists only after startCountDownTimer, so this may run before any timer
		// was created.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
