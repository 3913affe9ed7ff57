/*
 * Draws a map screen with two positions, the current user or watcher and a driver or sharer, each
 * shown as a pin or an on-screen marker, plus a route between them. Callers pass decimal-degree
 * coordinates to the public methods. These methods turn them into microdegree GeoPoints, rebuild
 * the MapView overlay list and start a RouteCordinateHandler task. processResponse draws a list of
 * GeoPoints as a RoutePathOverlay. centerLocation clears every overlay, so the current-location
 * step has to run before the other pin and the route are added. The overlay list, the map
 * controller and the last created MyLocationOverlay are state shared by these methods.
 */
package com.pribenor.userapp.mapchange;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.web.core.RouteCordinateHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import movebee.userapp.R;

public class TaxiLocatorMapActivity extends MapActivity {
	private MyLocationOverlay myLocationOverlay;
	private MapView myMapView;
	private MapController myMapController;
	/**
	 * Layout shown in place of a drawn pin when the current location is rendered for a sharer, and
	 * hidden otherwise.
	 */
	private View userBeePinLayout;

	private Drawable marker, taxiPinIcon;

	/**
	 * The most recently started route request, kept so that a running one can be cancelled before
	 * the next one starts.
	 */
	private RouteCordinateHandler routeCordinateHandler;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.map_view_screen);

		myMapView = (MapView) findViewById(R.id.mapview);
		myMapView.setTraffic(true);
		myMapView.setBuiltInZoomControls(false);
		myMapController = myMapView.getController();
		myMapController.setZoom(17);
		// stopAnimation(true) ends any pending animation and jumps straight to its target, so the
		// map starts out still.
		myMapController.stopAnimation(true);
		// Both pin drawables are loaded once here so prepareCordinateForRouteMap can reuse them.
		marker = getResources().getDrawable(R.drawable.map_pin);
		taxiPinIcon = getResources().getDrawable(R.drawable.taxi_pin);

		userBeePinLayout = findViewById(R.id.userBeePinLayout);

	}

	@Override
	public void onBackPressed() {
		AppPreferences preferences = new AppPreferences(this);
		// Back is ignored while the stored action is ACTION_VIEW, which keeps the activity open;
		// any other action falls through to the default behaviour.
		if (!Intent.ACTION_VIEW.equals(preferences.getAction())) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Order matters: setCurrentLocation clears every overlay first, so the driver pin and the
	 * route are added after it. The current position is drawn as a pin, not as the sharer layout,
	 * and is not auto-centred.
	 */
	public void prepareCordinateForRouteMap(FragmentActivity fragmentActivity,
			double currentLatitude, double currentLongitude,
			double driverLatitude, double driverLongitude) {

		// set current location
		setCurrentLocation(currentLatitude, currentLongitude, marker, true,
				false);

		// set opponent location
		setOpponentLocation(driverLatitude, driverLongitude, taxiPinIcon, false);

		// sync route
		setWatcherToSharerRoute(currentLatitude, currentLongitude,
				driverLatitude, driverLongitude);
	}

	/**
	 * Centres on the sharer because auto-centre is true. The watcher is shown through
	 * userBeePinLayout instead of a drawn pin because isForSharer is true. A fresh route between
	 * the two points is then requested.
	 */
	public void updateSharerAndWatcherOnMap(FragmentActivity fragmentActivity,
			double watcherLatitude, double watcherLongitude, Drawable watcher,
			double sharerLatitude, double sharerLongitude, Drawable sharer) {
		// set sharer location
		setOpponentLocation(sharerLatitude, sharerLongitude, sharer, true);
		// set watcher location
		setCurrentLocation(watcherLatitude, watcherLongitude, watcher, false,
				true);
		setWatcherToSharerRoute(watcherLatitude, watcherLongitude,
				sharerLatitude, sharerLongitude);
	}

	private void showUserPickupAddressLocation(double sourceLatitude,
			double sourceLongitude) {

		// Add Pins
		int lastLocLat = (int) (sourceLatitude * 1E6);
		// Multiplying degrees by 1E6 gives the integer microdegrees that GeoPoint expects, and the
		// cast truncates toward zero, so 12.9715987 becomes 12971598.
		int lastLocLong = (int) (sourceLongitude * 1E6);
		Drawable marker = getResources().getDrawable(R.drawable.map_pin);
		myMapView.getOverlays().add(
				new SitesOverlay(marker, lastLocLat, lastLocLong));

		// Add circular pulsating map location
		myLocationOverlay = new MyLocationOverlay(this, myMapView);
		myMapView.getOverlays().add(myLocationOverlay);
	}

	/**
	 * Appends a pin on top of the existing overlays. With auto-centre on, it sizes the icon to its
	 * intrinsic bounds and pans the map to the point. Each call also appends a new
	 * MyLocationOverlay and replaces the stored reference.
	 */
	public void setOpponentLocation(double sourceLatitude,
			double sourceLongitude, Drawable pinIcon,
			boolean isAutoCenterTrueForWatcher) {

		// Add Pins
		int lastLocLat = (int) (sourceLatitude * 1E6);
		int lastLocLong = (int) (sourceLongitude * 1E6);
		myMapView.getOverlays().add(
				new SitesOverlay(pinIcon, lastLocLat, lastLocLong));
		if (isAutoCenterTrueForWatcher) {
			pinIcon.setBounds(0, 0, pinIcon.getIntrinsicWidth(),
					pinIcon.getIntrinsicHeight());

			GeoPoint initGeoPoint = new GeoPoint(lastLocLat, lastLocLong);
			myMapController.animateTo(initGeoPoint);
		}
		// Add circular pulsating map location
		myLocationOverlay = new MyLocationOverlay(this, myMapView);
		myMapView.getOverlays().add(myLocationOverlay);

		myMapView.invalidate();
	}

	/**
	 * Adds no pin. It pans and recreates the location overlay only when auto-centre is on;
	 * otherwise the previously stored myLocationOverlay is appended again.
	 */
	public void updateLocationOnMap(double sourceLatitude,
			double sourceLongitude, Drawable pinIcon,
			boolean isAutoCenterTrueForWatcher) {

		int lastLocLat = (int) (sourceLatitude * 1E6);
		int lastLocLong = (int) (sourceLongitude * 1E6);

		if (isAutoCenterTrueForWatcher) {
			pinIcon.setBounds(0, 0, pinIcon.getIntrinsicWidth(),
					pinIcon.getIntrinsicHeight());

			GeoPoint initGeoPoint = new GeoPoint(lastLocLat, lastLocLong);
			myMapController.animateTo(initGeoPoint);
			// Add circular pulsating map location
			myLocationOverlay = new MyLocationOverlay(this, myMapView);
		}

		myMapView.getOverlays().add(myLocationOverlay);
		myMapView.invalidate();
	}

	public void setCurrentLocation(double currentLatitude,
			double currentLongitude, Drawable user_pin,
			boolean isAutoCenterTrueForWatcher, boolean isForSharer) {
		int lastLocLat = (int) (currentLatitude * 1E6);
		int lastLocLong = (int) (currentLongitude * 1E6);
		GeoPoint initGeoPoint = new GeoPoint(lastLocLat, lastLocLong);
		centerLocation(initGeoPoint, user_pin, isAutoCenterTrueForWatcher,
				isForSharer);
	}

	private void centerLocation(GeoPoint centerGeoPoint, Drawable user_pin,
			boolean isAutoCenterTrueForWatcher, boolean isForSharer) {
		// Clearing here removes earlier pins, location overlays and route paths, which is why
		// callers add the opponent pin and the route afterwards.
		myMapView.getOverlays().clear();
		if (isAutoCenterTrueForWatcher) {
			myMapController.animateTo(centerGeoPoint);
		}

		int lat = centerGeoPoint.getLatitudeE6();
		int lon = centerGeoPoint.getLongitudeE6();

		// A watcher gets a pin drawn on the map and the fixed layout hidden. A sharer gets no pin,
		// and userBeePinLayout is shown instead.
		if (!isForSharer) {
			SitesOverlay sitesOverlay = new SitesOverlay(user_pin, lat, lon);
			myMapView.getOverlays().add(sitesOverlay);
			userBeePinLayout.setVisibility(View.GONE);
		} else {
			userBeePinLayout.setVisibility(View.VISIBLE);
		}

		// Add circular pulsating map location
		myLocationOverlay = new MyLocationOverlay(this, myMapView);
		myMapView.getOverlays().add(myLocationOverlay);

		myMapView.invalidate();
	}

	/**
	 * Overlay that holds exactly one OverlayItem at a microdegree point, drawn with the supplied
	 * marker.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public SitesOverlay(Drawable marker, int latitude, int longitude) {
			super(marker);
			this.marker = marker;
			items.add(new OverlayItem(getPoint(latitude, longitude), "", ""));

			// populate() has to run after the item is added, because it reads size() and
			// createItem() to build the list the map draws.
			populate();
		}

		@Override
		protected OverlayItem createItem(int index) {
			return (items.get(index));
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			// Passing false for shadow draws only the marker, never its shadow.
			super.draw(canvas, mapView, false);

			// Sets the marker bounds so its bottom centre sits on the point. Because this runs
			// after super.draw, the adjusted bounds take effect from the next draw.
			boundCenterBottom(marker);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			// Returning false leaves touches unhandled, so they reach the map and the other
			// overlays.
			return (false);
		}
	}

	private GeoPoint getPoint(int lat, int lon) {
		return (new GeoPoint(lat, lon));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Appends the route above the existing pins without clearing them, then redraws.
	 */
	public void processResponse(ArrayList<GeoPoint> list_of_geoPoints) {
		myMapView.getOverlays().add(new RoutePathOverlay(list_of_geoPoints));
		myMapView.invalidate();
	}

	public void setWatcherToSharerRoute(double userCurrentLatitude,
			double userCurrentLongitude, double opponentCurrentLatitude,
			double opponentCurrentLongitude) {
		// A task that is still running is cancelled with interruption, so an older route request
		// does not keep running beside the new one.
		if (routeCordinateHandler != null) {
			if (routeCordinateHandler.getStatus() == AsyncTask.Status.RUNNING) {
				routeCordinateHandler.cancel(true);
			}
		}
		getRouteCordinate(userCurrentLatitude, userCurrentLongitude,
				opponentCurrentLatitude, opponentCurrentLongitude);
	}

	private void getRouteCordinate(double userCurrentLatitude,
			double userCurrentLongitude, double opponentCurrentLatitude,
			double opponentCurrentLongitude) {

		this.routeCordinateHandler = new RouteCordinateHandler(this,
				userCurrentLatitude, userCurrentLongitude,
				opponentCurrentLatitude, opponentCurrentLongitude);
		// Up to API 10, execute() is used. From API 11, execute() runs tasks one at a time, so
		// executeOnExecutor with the thread pool lets the route request run alongside other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			routeCordinateHandler.execute(new Hashtable[0]);
		} else {

			routeCordinateHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					null);
		}

	}
}
