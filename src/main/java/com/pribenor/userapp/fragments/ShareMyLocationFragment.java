/*
 * Shows a map screen in one of two roles: a sharer who publishes their own position, or a watcher
 * who follows a sharer through a token. onCreateView picks the role from the action stored in the
 * preferences, wires the buttons, and finds the nested map host that every map update goes
 * through. Server replies come back through processResponse, which either flips the stored sharing
 * flag or plots the sharer's reported position. Between onResume and onPause, GPS fixes from the
 * location listener and broadcasts caught by the inner receiver keep the map and the server in
 * step. The stored sharing flag decides whether GPS updates outlive the view.
 */
package com.pribenor.userapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.ShareLocationResponse;
import com.pribenor.userapp.entity.WatchUserLocationResponse;
import com.pribenor.userapp.mapchange.TaxiLocatorMapActivity;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class ShareMyLocationFragment extends CommonBaseFragment {
	
	/**
	 * Receiver instance kept in a field so that onPause unregisters the same object that onResume
	 * registered.
	 */
	private WatchMeLocationReceiver watchMeLocationReceiver = new ShareMyLocationFragment.WatchMeLocationReceiver();;
	
	private ImageButton shareLocationImageButton;
	/**
	 * With a minimum time of 0 ms, only the 5 m minimum distance throttles location callbacks.
	 */
	private static final int LISTENER_CALL_ON_TIME_BASE_IN_MILLI_SECOND = 0;
	private static final int LISTENER_CALL_ON_DISTANCE_BASE_IN_METER = 5;
	private WatchUserLocationResponse watchUserLocationResponse;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private TaxiLocatorMapActivity taxiLocatorMapActivity;
	private static final String TAG = ShareMyLocationFragment.class.getSimpleName();
	
	private AppPreferences prefs;
	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one view.
	 * Nothing in this class sets it back to false.
	 */
	private static boolean isSharerHasStopSharing = false;
	private static final boolean SHOW_PROGRESS_BAR = true;
	private static final boolean IS_FOR_WATCHER = false;
	private static final boolean IS_FOR_SHARER = true;
	private static final boolean IS_AUTO_CENTER_TRUE_FOR_SHARER = true;
	private static final boolean IS_AUTO_CENTER_FALSE_FOR_SHARER = false;
	private static final boolean IS_AUTO_CENTER_TRUE_FOR_WATCHER = true;
	private static final boolean IS_AUTO_CENTER_FALSE_FOR_WATCHER = false;
	public static final String ACTION = "com.pribenor.userapp.UPDATE_USER_LOCATION";
	/**
	 * A watch reply counts as an active share only when its response is SUCCESS and its token
	 * status equals this value.
	 */
	private static final String TOKEN_STATUS = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, container, savedInstanceState, R.layout.share_location_screen);
		
		// Checks the login status with the server. An INVALID_USER reply is handled in
		// processResponse by logging the user out.
		DataManager.getInstance().userLoginStatus(getActivity(), this);
		prefs  = new AppPreferences(getActivity());
		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));
		
		if(view != null)
		{
			view.findViewById(R.id.mapLocatorImageButt).setOnClickListener(getListener());
			view.findViewById(R.id.redButton).setOnClickListener(getListener());
			shareLocationImageButton = (ImageButton) view.findViewById(R.id.shareLocationImageButton);
			shareLocationImageButton.setOnClickListener(getListener());
			
			// Both calls need the inflated view. The map host reference set here is used by every
			// later map update.
			initLocMgr();
			setMapActivityReference();
    		// The last known fix may be null. In that case the user is told to enable location,
    		// but setup goes on.
    		Location location = LocationUtil.getLocation(getActivity());
			
			// The sharing flag lives in the preferences, so a share that was started earlier shows
			// the stop button again when the screen is reopened.
			if(prefs.isUserSharingLocation())
			{
				setViewForStopSharing(R.drawable.stop_share_location_button);
			}
			
			if(location == null) {
				showMessage(R.string.location_service_message);
			}
			
			// The watcher role applies only when the stored action is ACTION_VIEW and the screen
			// was not opened from the option menu.
			if(Intent.ACTION_VIEW.equals(prefs.getAction()) && !Util.isFromOptionMenu) {//for watcher from notification bar
					view.findViewById(R.id.shareLocationImageButton).setVisibility(View.GONE);
					setWatcherAlarmService(getActivity());
					if(prefs.getTokenForWatcher() != null) {
						// The first poll shows a progress bar. Later polls come from the broadcast
						// receiver and run without one.
						WebManager.getInstance().getSharerLocation(getActivity(), this, prefs.getTokenForWatcher(), SHOW_PROGRESS_BAR);
					}
			} else {	//for sharer - reset action to Main
				// Clearing the watcher token and storing ACTION_MAIN makes the later ACTION_VIEW
				// checks in the click handler and the receiver take the sharer path.
				prefs.saveTokenForWatcher(null, Intent.ACTION_MAIN);
				if(taxiLocatorMapActivity != null && location != null) {
					taxiLocatorMapActivity.setCurrentLocation(location.getLatitude(), location.getLongitude(), getResources().getDrawable(R.drawable.map_pin), true, IS_AUTO_CENTER_TRUE_FOR_SHARER);
				}
			}
		}
		else {
			// Reached only when init returns no view. The user is then logged out.
			showMessage(R.string.location_service_message);
			userLogout(getActivity());
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Both calls share one try block, so if the GPS registration throws, the receiver is
			// not registered either.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LISTENER_CALL_ON_TIME_BASE_IN_MILLI_SECOND, LISTENER_CALL_ON_DISTANCE_BASE_IN_METER, locationListener);
			// Each broadcast on this action triggers a poll for the sharer's location. It is
			// paired with the unregister in onPause.
			getActivity().registerReceiver(watchMeLocationReceiver, new IntentFilter("com.pribenor.userapp.UPDATE_LOCATION_ACTION"));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			getActivity().unregisterReceiver(watchMeLocationReceiver);
			// While the user is sharing, GPS updates stay registered, as after onDestroyView.
			if(!prefs.isUserSharingLocation()) {
				locationManager.removeUpdates(locationListener);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
		stopWatcherAlarmService(getActivity());
		removeNestedMapFragment(R.id.userLocatorMapFragment);
			// Same rule as onPause: while sharing, the listener keeps sending fixes to the server
			// after the view is gone.
			if(!prefs.isUserSharingLocation()) {
				locationManager.removeUpdates(locationListener);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns a new listener on each call. The three buttons each get their own instance, and it
	 * dispatches on the clicked view's id.
	 */
	private View.OnClickListener getListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()) {
					case R.id.redButton:
						removeCurrentFragementFromStack();
						break;
					case R.id.shareLocationImageButton:
						// Only sends the request here. The button image and the stored flag change
						// later, in processResponse, once the server answers START or STOP.
						if(LocationUtil.getLocation(getActivity()) != null) {
							if(prefs.isUserSharingLocation()) {
								WebManager.getInstance().stopShareLocationForWatcher(getActivity(), ShareMyLocationFragment.this, prefs.getUid(), prefs.getCurrentTokenForShareLocation());
							} else {
								// Starts a share with the user id, the current coordinates and a
								// freshly generated share token.
								WebManager.getInstance().startShareLocationForWatcher(getActivity(), ShareMyLocationFragment.this, prefs.getUid(), 
										LocationUtil.getLocation(getActivity()).getLatitude(), LocationUtil.getLocation(getActivity()).getLongitude(), 
										Util.getUniqueTokenForShareLocation(getActivity()));
							}
						} else {
							showMessage(R.string.location_service_message);
						}
						break;
					case R.id.mapLocatorImageButt:
						// Watcher branch. Nothing happens until there is a watcher token and at
						// least one watch reply has arrived.
						if(Intent.ACTION_VIEW.equals(prefs.getAction())) {//For single watcher-start
							if(LocationUtil.getLocation(getActivity()) != null) {
								if(prefs.getTokenForWatcher()!= null && watchUserLocationResponse != null) {
									// An active share centers on the sharer's last reported point.
									// Otherwise the map falls back to the watcher's own fix with
									// the watcher pin and no auto-centering.
									if(watchUserLocationResponse.getResponse().equals(Response.SUCCESS.name()) && watchUserLocationResponse.getToken_status().equals(TOKEN_STATUS))
										taxiLocatorMapActivity.updateLocationOnMap(watchUserLocationResponse.getLatitude(), watchUserLocationResponse.getLongitude(), getResources().getDrawable(R.drawable.map_pin), true);
									else
										taxiLocatorMapActivity.setCurrentLocation(LocationUtil.getLocation(getActivity()).getLatitude(), LocationUtil.getLocation(getActivity()).getLongitude(), getResources().getDrawable(R.drawable.pin_denote_user_for_watcher_screen), true, IS_AUTO_CENTER_FALSE_FOR_WATCHER);
								}
							} else {
								showMessage(R.string.location_service_message);
							}
						} else {
							if(LocationUtil.getLocation(getActivity()) != null) {
								taxiLocatorMapActivity.setCurrentLocation(LocationUtil.getLocation(getActivity()).getLatitude(), LocationUtil.getLocation(getActivity()).getLongitude(), getResources().getDrawable(R.drawable.map_pin), true, IS_AUTO_CENTER_TRUE_FOR_SHARER);
							}
						}
						break;	//for single watcher end
				}
			}
		};
	}

	@Override
	public <T> void processResponse(T response) {
		// Null and empty replies are ignored.
		if(response == null || response == "")
			return;
		
		// The two specific reply types are checked before the BaseResponse branch, so replies of
		// these types never reach the INVALID_USER check.
		if(response instanceof ShareLocationResponse){
			ShareLocationResponse shareLocationResponse = (ShareLocationResponse) response;
			if(shareLocationResponse.getResponse().equals(Response.SUCCESS.name())) {
				// The message field tells which toggle the server accepted. Any other message
				// leaves the state unchanged.
				if(shareLocationResponse.getMessage().equals(Response.START.name())) {
					startLocationSharing();
				} else if(shareLocationResponse.getMessage().equals(Response.STOP.name())) {
					stopLocationSharing();
				} 
			}
		}  else if(response instanceof WatchUserLocationResponse) {
			// Stored for later use by the map button and the location listener.
			watchUserLocationResponse = (WatchUserLocationResponse) response;
			if(watchUserLocationResponse.getResponse().equals(Response.SUCCESS.name()) && watchUserLocationResponse.getToken_status().equals(TOKEN_STATUS)) {
				// Each active reply redraws the route and schedules the next poll alarm.
				createRoute();
        		setWatcherAlarmService(getActivity());
			} else {
				// Once the share is inactive, polling stops. The message is shown on every such
				// reply, but the map is repositioned only once because of the static flag.
				stopWatcherAlarmService(getActivity());
				if(!isSharerHasStopSharing && LocationUtil.getLocation(getActivity()) != null) //only reposition the map the first time sharing is seen as stopped, and only with a fix
					taxiLocatorMapActivity.setCurrentLocation(LocationUtil.getLocation(getActivity()).getLatitude(), LocationUtil.getLocation(getActivity()).getLongitude(), getResources().getDrawable(R.drawable.pin_denote_user_for_watcher_screen), true,IS_AUTO_CENTER_FALSE_FOR_WATCHER);
				isSharerHasStopSharing = true;
				showMessage(R.string.other_party_stop_sharing);
			}
		} else if(response instanceof BaseResponse) {
			BaseResponse baseResponse = (BaseResponse) response;
			if(baseResponse.getResponse().equals(Response.INVALID_USER.name()))  {
				userLogout(getActivity());
			}
		}
	}

	private void stopLocationSharing() {
		setViewForStopSharing(R.drawable.start_share_location_button);
		// The button image is updated before the flag is cleared. startLocationSharing does the
		// same two steps in the opposite order.
		prefs.setSharingLocationStatus(false);
	}

	private void startLocationSharing() {	
		// The flag is set before the share chooser opens, so onPause and onDestroyView keep GPS
		// updates running while the user picks an app.
		prefs.setSharingLocationStatus(true);
		setViewForStopSharing(R.drawable.stop_share_location_button);

		Intent newIntent = new Intent();
		newIntent.setAction(android.content.Intent.ACTION_SEND);
		newIntent.setType("text/plain");

		// The share text holds three links that embed the current share token, with localized
		// labels between them.
		Resources resources = getResources();

		// Compose share message.
		String text = resources.getString(R.string.watch_me_android)
				+ "\nhttp://" + "dev.watchme.example/Operator" + "/watch_me.php?token=" + prefs.getCurrentTokenForShareLocation()
				+ resources.getString(R.string.watch_me_ios)+ "\nmovebee://" + "dev.watchme.example/Operator" + "/watch_me.php?token="+ prefs.getCurrentTokenForShareLocation()
				+ resources.getString(R.string.watch_me_or) + "\nhttp://"	+ "dev.watchme.example/Operator" + "/watch_me.php?token=" + prefs.getCurrentTokenForShareLocation()
				+ resources.getString(R.string.watch_me_gplay) + resources.getString(R.string.watch_me_apstr);

		newIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		newIntent.putExtra(Intent.EXTRA_SUBJECT, "movebee user share location");
		// Request code 100. The activity, not this fragment, receives the result.
		getActivity().startActivityForResult(newIntent, 100);
	}

	/**
	 * Used for both states: it sets the share button's background to the start or stop drawable
	 * passed in.
	 */
	private void setViewForStopSharing(int shareLocationButtonView) {
		shareLocationImageButton.setBackgroundResource(shareLocationButtonView);
	}

	protected void setMapActivityReference() {
		TaxiLocatorMapFragment taxiLocatorMapFragment;
		ShareMyLocationFragment shareMyLocationFragment;
		// Assumes this fragment is the one in R.id.container. Any other fragment there makes the
		// cast throw, and a missing nested map fragment leads to a NullPointerException.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		shareMyLocationFragment = (ShareMyLocationFragment) fragment;
		taxiLocatorMapFragment = (TaxiLocatorMapFragment) shareMyLocationFragment.getFragmentManager().findFragmentById(R.id.userLocatorMapFragment);
		taxiLocatorMapActivity = (TaxiLocatorMapActivity) taxiLocatorMapFragment.getHostedActivity();
	}
	
	/**
	 * Called for each GPS fix. Which branch runs depends on how the screen was opened, whether a
	 * watch reply exists, and the stored sharing flag.
	 */
	private void startUpdateUserLocations(Location location) {
		try {
			Log.v("Movebee GCM", "Start updating sharer current location on map ------------------------");
			if (Util.isFromOptionMenu) {
				if(location != null){
					// Option-menu path: shows the sharer's own fix with auto-centering.
					taxiLocatorMapActivity.setCurrentLocation(location.getLatitude(), location.getLongitude(), TaxiUserApplication.getAppContext().getResources().getDrawable(R.drawable.map_pin), true, IS_AUTO_CENTER_TRUE_FOR_SHARER);
					prefs.isUserSharingLocation();
				}
			} else {
				//while doing watch me by notification
				if (watchUserLocationResponse != null) {
					// for watcher
					if(watchUserLocationResponse.getToken_status().equals(TOKEN_STATUS)) {
						// Watcher with an active share: redraws the route from the sharer's
						// reported point to this new fix.
						createRoute();
					} else
						taxiLocatorMapActivity.setCurrentLocation(location.getLatitude(), location.getLongitude(),getActivity().getResources().getDrawable(R.drawable.pin_denote_user_for_watcher_screen),IS_FOR_WATCHER, IS_AUTO_CENTER_FALSE_FOR_SHARER);
				} 
				else {
					// No watch reply means this device is not watching. If it is sharing, each fix
					// is sent to the server, with longitude passed before latitude.
					if (prefs.isUserSharingLocation()) {
						// for sharer
						WebManager.getInstance().trackUserLocation(TaxiUserApplication.getAppContext(), location.getLongitude(), location.getLatitude());
					} else {
						//show current location of sharer by gps
						taxiLocatorMapActivity.setCurrentLocation(location.getLatitude(), location.getLongitude(), TaxiUserApplication.getAppContext().getResources().getDrawable(R.drawable.pin_denote_user_for_watcher_screen),IS_FOR_SHARER, IS_AUTO_CENTER_FALSE_FOR_WATCHER);
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a stored watch reply. The sharer pin goes at the reported point, and the watcher
	 * pin and route are added only when the device has its own fix.
	 */
	private void createRoute() {
		try {
			// The coordinates are logged only when both are positive, but the map is updated
			// either way.
			if (watchUserLocationResponse.getLatitude() > 0 && watchUserLocationResponse.getLongitude() > 0) {
				Log.i("Share LOcation", watchUserLocationResponse.getLongitude() + " " + watchUserLocationResponse.getLatitude());
			}
			taxiLocatorMapActivity.setCurrentLocation(watchUserLocationResponse.getLatitude(), watchUserLocationResponse.getLongitude(), getActivity().getResources().getDrawable(R.drawable.map_pin),IS_FOR_SHARER, IS_AUTO_CENTER_FALSE_FOR_SHARER);
			Location location = LocationUtil.getLocation(getActivity());
            	if(location != null) {
                taxiLocatorMapActivity.setOpponentLocation(location.getLatitude(),location.getLongitude(),getActivity().getResources().getDrawable(R.drawable.pin_denote_user_for_watcher_screen),IS_FOR_WATCHER);
				taxiLocatorMapActivity.setWatcherToSharerRoute(watchUserLocationResponse.getLatitude(), watchUserLocationResponse.getLongitude(), location.getLatitude(), location.getLongitude());
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Triggered by the update broadcast. It first turns on both mobile data and Wi-Fi if either
	 * one is off, then polls the server.
	 */
	public class WatchMeLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				try	{
				if(!Util.is3GAvailable(context) || !Util.isWifiEnable(context)) {
					Util.enable3GNetwotk(context);
					Util.enableWifiNetwork(context);
				}
				getSharerUpdateLocation(context);
			}
			catch(Exception e)	{
			e.printStackTrace();
		}}

		private void getSharerUpdateLocation(Context context) {
			try {
				// Polls only when the network is up, a non-empty watcher token exists, and the
				// stored action is still ACTION_VIEW. After the sharer role resets the action to
				// ACTION_MAIN, broadcasts do nothing.
				if (Util.isNetAvailable(context) && prefs.getTokenForWatcher() != null
						&& !prefs.getTokenForWatcher().equals("") && Intent.ACTION_VIEW.equals(prefs.getAction())){
					// The last argument is false, so the poll runs without the progress bar.
					WebManager.getInstance()
							.getSharerLocation(getActivity(),
									ShareMyLocationFragment.this, prefs.getTokenForWatcher(), IS_FOR_WATCHER);
							}
				} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must run before onResume, which registers the listener created here with this
	 * LocationManager.
	 */
	public void initLocMgr() {
		final Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		locationListener = new MyLocationListener();
	};
	
	public class MyLocationListener implements LocationListener {
	
		@Override
		public void onLocationChanged(Location location) {
			// The fix is handled first. Only afterwards are mobile data and Wi-Fi switched on if
			// either is off.
			startUpdateUserLocations(location);
			if(!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())) {
				Util.enable3GNetwotk(getActivity());
				Util.enableWifiNetwork(getActivity());
			}
		}
	
		@Override
		public void onProviderDisabled(String provider) {
			// fall back to network-based updates while GPS is off
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LISTENER_CALL_ON_TIME_BASE_IN_MILLI_SECOND, LISTENER_CALL_ON_DISTANCE_BASE_IN_METER, locationListener);
		}
		@Override
		public void onProviderEnabled(String provider) {
			// Registering the same listener again replaces its existing registration, so switching
			// GPS back on moves updates from the network provider to GPS.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LISTENER_CALL_ON_TIME_BASE_IN_MILLI_SECOND, LISTENER_CALL_ON_DISTANCE_BASE_IN_METER, locationListener);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
	
		}
		
	}
}
