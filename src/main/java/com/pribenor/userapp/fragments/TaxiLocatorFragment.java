/*
 * Shows the rider's screen after a driver accepts an order. It fills the plate number and a first
 * route from the stored accepted-order details, then polls the server for the driver's position.
 * Polling is a chain: startCountDownTimer waits 10 seconds and sends the request. processResponse
 * then redraws the route and starts the timer again, but only on a successful TaxiLocationResponse
 * while isFragmentVisible is true. onPause and onDestroyView cancel the chain and onResume
 * restarts it. The red button sends the aboard request, and its success swaps in
 * UserLocTrackerFragment.
 */
package com.pribenor.userapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.pribenor.userapp.entity.AboardResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.TaxiLocationResponse;
import com.pribenor.userapp.mapchange.TaxiLocatorMapActivity;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;

/**
 * Description: TaxiLocatorFragment show manage the services for visible DRAWER in the Taxi locator screen.
 */
public class TaxiLocatorFragment extends CommonBaseFragment {
	protected static final String TAG = TaxiLocatorFragment.class.getSimpleName();
	/**
	 * Drives the drawer blink in displayTimerTask; it is cancelled whenever the drawer opens or
	 * closes and when the view is destroyed.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * The pending location poll; startCountDownTimer cancels it before assigning a new one, so at
	 * most one poll wait is scheduled at a time.
	 */
	private CountDownTimer getDriverLocationTimer;
	/**
	 * Flipped on every blink tick: false paints the drawer yellow, true paints it red.
	 */
	private boolean signalToggle = false;
	private SlidingDrawer mSlider;
	private AppPreferences prefs; 
	private TextView taxiPlateIdTextView;
    public boolean isOrederResponseReceive = false;
   
    /**
     * Last known device coordinates, overwritten both when the route is drawn and when a location
     * response arrives.
     */
    private double currentLatitude,currentLongitude;
	/**
	 * Gates the poll restart: true from onResume until onPause or onDestroyView, so a response
	 * arriving while paused does not reschedule polling.
	 */
	private boolean isFragmentVisible;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View taxiLocatorView = init(inflater, container, savedInstanceState,R.layout.successfull_order_screen);
		prefs = new AppPreferences(getActivity());
	    // UserLocTrackerFragment clears this engaged flag after a successful safe response.
	    prefs.setUserEngagedWithDriver(true);
	    //Save the fragment name.
	    prefs.setFragmentName("TaxiLocatorFragment"); 
		mSlider = (SlidingDrawer) taxiLocatorView.findViewById(R.id.drawer);
		((ImageView) mSlider.findViewById(R.id.bookTaxiImageView)).setBackgroundResource(R.drawable.slider_tab);
		setRedButtonText(getActivity().getString(R.string.aboard_text));
		taxiLocatorView.findViewById(R.id.redButton).setOnClickListener(setListener());
		taxiLocatorView.findViewById(R.id.callDriverButt).setOnClickListener(setListener());
		taxiPlateIdTextView = (TextView)taxiLocatorView.findViewById(R.id.taxiPlateIdTextView);
	    handleSlider(taxiLocatorView);
	    // onResume also calls startCountDownTimer; because it cancels first, the second call only
	    // replaces this timer.
	    startCountDownTimer();
	    Util.clearLoginStatusNotification(getActivity(),Util.ORDER_STATUS_NOTIFICATION_ID);
	    // The accepted-order details are a stored array: index 4 is the plate, 0 and 1 are the
	    // driver latitude and longitude parsed below, and 7 is the phone number used by the call
	    // button. A non-numeric value at 0 or 1 makes parseDouble throw here.
	    taxiPlateIdTextView.setText(prefs.getAcceptedOrderDetails()[4]);
	    showDriverLocationOnMap(Double.parseDouble(prefs.getAcceptedOrderDetails()[0]), Double.parseDouble(prefs.getAcceptedOrderDetails()[1]));
		return taxiLocatorView;
	}

	@Override
	public void onResume() {
		super.onResume();
		prefs.setOrderReceiveStatus(false);
		isFragmentVisible = true;
		startCountDownTimer();
	}

	/** Polling stops while the screen is paused; onResume starts it again. */
	@Override
	public void onPause() {
		super.onPause();
		isFragmentVisible = false;
		cancelCountDownTimerforDriver();
	}
	 
	/**
	 * Starts a one-shot 10 second timer with no work per tick, replacing any earlier one. Polling
	 * repeats only because a successful location response restarts this timer while the fragment
	 * is visible.
	 */
	private void startCountDownTimer() {
		cancelCountDownTimerforDriver();
		// Creating Call service for getting driver location.
		try{
			// 10000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish acts.
			getDriverLocationTimer = new CountDownTimer(10 * 1000, 1 * 1000) {
				public void onTick(long millisUntilFinished) {
				}
						 
				public void onFinish() {
					// If either mobile data or Wi-Fi reports off, both are asked to be enabled
					// before connectivity is checked.
					if (!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())) {
						Util.enable3GNetwotk(getActivity());
						Util.enableWifiNetwork(getActivity());
					}
					// Without connectivity the chain stops after the message; nothing reschedules
					// this timer until onResume.
					if (Util.isNetAvailable(getActivity())) {
						// The answer comes back through processResponse as a TaxiLocationResponse,
						// and that path restarts this timer.
						WebManager.getInstance().getDriverCurrentLocation(getActivity(),TaxiLocatorFragment.this,prefs.getOrderRequestId());
					} else
						showMessage(getResources().getString(R.string.lost_internet_connection));
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both drawer listeners cancel the blink first; opening restarts it, while closing leaves it
	 * stopped and resets the handle to transparent.
	 */
	private void handleSlider(final View view) {
		mSlider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
			public void onDrawerClosed(){
				((ImageView) mSlider.findViewById(R.id.bookTaxiImageView)).setVisibility(View.GONE);
				cancelCountDownTimer();
				((ImageView) mSlider.findViewById(R.id.handleIcon)).setImageResource(R.drawable.slider_tab);
				((ImageView) mSlider.findViewById(R.id.handleIcon)).setPadding(0, 0, -20, 0);
				((LinearLayout)mSlider.findViewById(R.id.handle)).setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_color));
			}
		});
	
		mSlider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
			public void onDrawerOpened(){
				
				((ImageView) mSlider.findViewById(R.id.bookTaxiImageView)).setVisibility(View.GONE);
				((ImageView) mSlider.findViewById(R.id.handleIcon)).setPadding(-20, 0, 0, 0);
				((ImageView) mSlider.findViewById(R.id.handleIcon)).setImageResource(R.drawable.slider_tab_opposite);
				cancelCountDownTimer();
				displayTimerTask();
			}
		});
	}
	
	private void displayTimerTask() {
		// Blinks the drawer yellow/red every second, restarting itself every 10 seconds.
		countDownTimer = new CountDownTimer(10 * 1000, 1 * 1000) {
			public void onTick(long millisUntilFinished) {

				if (!signalToggle) {
					((LinearLayout)mSlider.findViewById(R.id.handle)).setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
					((LinearLayout)mSlider.findViewById(R.id.content)).setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
		        } else {
		        	((LinearLayout)mSlider.findViewById(R.id.handle)).setBackgroundColor(getActivity().getResources().getColor(R.color.red));
		        	((LinearLayout)mSlider.findViewById(R.id.content)).setBackgroundColor(getActivity().getResources().getColor(R.color.red));
		        }
				signalToggle = !signalToggle;
			}

			public void onFinish() {
				// Restarting from onFinish keeps the blink running until cancelCountDownTimer is
				// called.
				start();
			}
		}.start();
	}
	
	/**
	 * Draws the route from the device to the given driver position. It reaches the map through the
	 * nested TaxiLocatorMapFragment and the TaxiLocatorMapActivity it hosts. Without a device
	 * location nothing is drawn and only a debug line is logged.
	 */
	public void showDriverLocationOnMap(double driverLatitude,double driverLongitude){
		Fragment currentFrgment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		Location location = LocationUtil.getLocation(getActivity());
		if(location!=null){
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			// An exact class match is required, so the route is drawn only while this fragment
			// type occupies R.id.container.
			if(currentFrgment.getClass() == TaxiLocatorFragment.class){
				TaxiLocatorFragment taxiLocatorFragment = (TaxiLocatorFragment) currentFrgment;
				TaxiLocatorMapFragment taxiLocatorMapFragment = (TaxiLocatorMapFragment) taxiLocatorFragment.getFragmentManager().findFragmentById(R.id.taxiLocatorMapFragment);
				TaxiLocatorMapActivity taxiLocatorMapActivity = (TaxiLocatorMapActivity) taxiLocatorMapFragment.getHostedActivity();
				taxiLocatorMapActivity.prepareCordinateForRouteMap(getActivity(),currentLatitude,currentLongitude,driverLatitude,driverLongitude);
			}
		}
		else{
			Log.d(TAG, "setUserLocationOnMap else part Locatin not found");
		}
	}
	
	/**
	 * Pops back to and including the first back-stack entry, emptying the stack; with no entries
	 * it does nothing.
	 */
	public void getHomeScreen(){
		FragmentManager man = getActivity().getSupportFragmentManager();
		if(man.getBackStackEntryCount() > 0){
			man.popBackStack(man.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}	
	}
	
	@Override
	public void onDestroyView() {
		// Both timers are cancelled so no blink or poll callback runs after the view is gone; the
		// nested map fragment is removed as well.
		cancelCountDownTimer();
		cancelCountDownTimerforDriver();
		removeNestedMapFragment(R.id.taxiLocatorMapFragment);
		isFragmentVisible = false;
		super.onDestroyView();
	}

	private View.OnClickListener setListener(){
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.redButton:
					// The result arrives in processResponse as an AboardResponse.
					WebManager.getInstance().aboardUser(getActivity(),TaxiLocatorFragment.this,prefs.getOrderRequestId());
					break;
				case R.id.callDriverButt:
					// The call is placed only when index 7 of the order details holds a non-empty
					// number.
					if(prefs.getAcceptedOrderDetails()[7] != null && !prefs.getAcceptedOrderDetails()[7].isEmpty()){
						callDriver(prefs.getAcceptedOrderDetails()[7]);
					}
					break;
				default:
					break;
				}
			}
		};
		return listener;
	}

	@Override
	public <T> void processResponse(final T response) {
		if (response != null && response != "") {
			if (response instanceof AboardResponse) {
				AboardResponse aboardResponse = (AboardResponse) response;
				// Success means the response text equals the name of Response.SUCCESS; any other
				// text is shown to the user.
				if (aboardResponse.getResponse().equals(Response.SUCCESS.name())) {
					myCallback.changeFragment(R.id.container,new UserLocTrackerFragment(), "UserLocTrackerFragment");
				} else {
					showMessage(aboardResponse.getResponse());
				}
			}else if (response instanceof TaxiLocationResponse){
				TaxiLocationResponse taxiLocationResponse = (TaxiLocationResponse) response;
				if (taxiLocationResponse.getResponse().equals(Response.SUCCESS.name())) {
					// The device position is refreshed even when the fragment is not visible.
					Location location = LocationUtil.getLocation(getActivity());
					if(location != null){
						currentLatitude = location.getLatitude();
						currentLongitude = location.getLongitude();
					}
					// A non-success response, or one arriving while not visible, ends the polling
					// chain until onResume.
					if(isFragmentVisible){
						showDriverLocationOnMap(taxiLocationResponse.getLat(), taxiLocationResponse.getLng());
						startCountDownTimer();
					}
				}
			}
		} else {
			showMessage(getResources().getString(R.string.server_not_contacted));
		}
	}

	private void callDriver(String number) {
		try {
			// The number is trimmed into a tel: URI, so " 555 " becomes tel:555, and ACTION_CALL
			// dials it directly.
			String driverNumber = "tel:"+number.trim();
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(driverNumber));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			System.err.println(activityException);
		}
	}
	
	public void cancelCountDownTimerforDriver() {
		if (getDriverLocationTimer != null) {
			getDriverLocationTimer.cancel();
		}
	}

	private void cancelCountDownTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
