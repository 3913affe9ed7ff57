/*
 * Hosts the map screen: it centers the map on the last known location, listens for pans through
 * ObservableMapView, and reverse-geocodes each new center on a background task. Centering on a
 * point starts the address lookup, and the lookup also animates the map to the current screen
 * center. When Util.IS_FROM_TAXI_LOCATOR_FRAGMENT is set, centering draws a single pin that
 * replaces all other overlays, and pans start no lookup. A finished lookup stores its point in
 * locationLatLng and passes the address to the fragment shown in the parent activity's container.
 * Only setCurrentLocation sets mMapView and myMapController, so methods touching them rely on it
 * having run first.
 */
package com.pribenor.userapp.mapchange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.fragments.BookNowFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.SendBroadcastFragment;
import com.pribenor.userapp.fragments.TaxiLocatorFragment;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import movebee.userapp.R;

public class MyMapChangeActivity extends MapActivity implements MapViewListener {
	/**
	 * Point of the last successful lookup as [latitude, longitude]. showAddressOnLabels reads it,
	 * so it must be set before that call.
	 */
	private ArrayList<Double> locationLatLng;
	private MapController myMapController;
	private MyLocationOverlay myLocationOverlay;
	private LocationManager myLocationManager;
	private MyLocationListener myLocationListener;
	Handler mHandler = new Handler();
	ObservableMapView mMapView;
	/**
	 * Address last passed to showAddressOnLabels; empty until a lookup succeeds.
	 */
	private String selectedLocation = "";
	/**
	 * Starting point taken from the last known location. It stays null when none was available,
	 * and recentering on it then falls back to the screen center.
	 */
	private GeoPoint initGeoPoint;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		// Must follow setContentView, because it looks up the map view in the inflated layout.
		setCurrentLocation();
	}

	/**
	 * Converts the degrees to the integer form GeoPoint takes and recenters. A non-null point also
	 * starts an address lookup inside centerLocation.
	 */
	public void changePinLocation(double lat, double lng){
		int lastLocLat = LocationUtil.getLatitude(lat);
		int lastLocLong = LocationUtil.getLongitude(lng);
		GeoPoint geoPoint = new GeoPoint(lastLocLat, lastLocLong);
		centerLocation(geoPoint, false);
	}

	/**
	 * Adds a taxi pin at the driver's position and a my-location overlay on top of the existing
	 * overlays. A later placeMarker clears both.
	 */
	public void showDriverLocationOnMap(double sourceLatitude, double sourceLongitude){
		Drawable marker = getResources().getDrawable(R.drawable.taxi_pin);
		mMapView.getOverlays().add(new InterestingLocations(marker, LocationUtil.getLatitude(sourceLatitude),
				LocationUtil.getLongitude(sourceLongitude)));
		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
	}
	/**
	 * Locks the map to initGeoPoint. Single-finger moves are consumed by returning true, so the
	 * map never handles them. Lifting the finger recenters, and multi-finger gestures recenter and
	 * then return false so the map still receives them.
	 */
	public void stopDragging() {
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					centerLocation(initGeoPoint, true);
				}
				else{
					if (event.getPointerCount()>1){
						centerLocation(initGeoPoint, true);
						return false;
					}
				}		
				return true;
			}
		});
	}

	public void setCurrentLocation() {
		mMapView = (ObservableMapView) findViewById(R.id.theMap);
		mMapView.setTraffic(true);
		myMapController = mMapView.getController();
		myMapController.setZoom(17);
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();
		try {
			// A null last location shows the location-service dialog and leaves initGeoPoint null.
			// Any exception is shown as a short toast of its message.
			Location lastLocation = LocationUtil.getLocation(this);
			if (lastLocation != null) {
				int lastLocLat = LocationUtil.getLatitude(lastLocation);
				int lastLocLong = LocationUtil.getLongitude(lastLocation);
				initGeoPoint = new GeoPoint(lastLocLat, lastLocLong);
				centerLocation(initGeoPoint, true);
			} else {
				Util.showDialog(this, getResources().getString(R.string.location_service), getResources().getString(R.string.location_service_message));
			}
		} catch (Exception e) {
			Context context = getApplicationContext();
			CharSequence text = e.getMessage();
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
		// Registered last, so pans reach onPan only after the first centering.
		mMapView.setMapViewListener(this);
	}
	/**
	 * A null point means the current screen center: a 480 by 800 pixel view uses pixel (240, 400),
	 * projected to a GeoPoint. Only a non-null point starts an address lookup. The pin is placed
	 * only when Util.IS_FROM_TAXI_LOCATOR_FRAGMENT is set.
	 */
	private void centerLocation(GeoPoint geoPoint, boolean isneedToFindAddress) {
		if (geoPoint == null) {
			geoPoint = mMapView.getProjection().fromPixels(mMapView.getWidth() / 2,
					mMapView.getHeight() / 2);
		}
		else{
			loadAddressFromGeoPoints(geoPoint);
		}
		myMapController.animateTo(geoPoint);
		if (Util.IS_FROM_TAXI_LOCATOR_FRAGMENT) {
			placeMarker(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
		}
	}
	
	/**
	 * Converts microdegrees to degrees, e.g. 22300000 / 1E6 = 22.3, and starts a lookup. Between
	 * the two reads it recenters with a null point, which cannot recurse back here because
	 * centerLocation only calls this method for non-null points.
	 */
	public void loadAddressFromGeoPoints(GeoPoint geoPoint){
		int latitudeE6 = geoPoint.getLatitudeE6();
		centerLocation(null, false);
		int longitudeE6 = geoPoint.getLongitudeE6();
		double latitude = (double) latitudeE6 / 1E6;
		double longitude = (double) longitudeE6 / 1E6;
		loadAddressFromPositions(latitude, longitude);
	}

	/**
	 * Removes every overlay, including the driver and my-location overlays, so only this pin
	 * remains.
	 */
	private void placeMarker(int markerLatitude, int markerLongitude) {
		mMapView.getOverlays().clear();
		Drawable marker = getResources().getDrawable(R.drawable.map_pin);
		mMapView.getOverlays().add(new InterestingLocations(marker, markerLatitude, markerLongitude));
	}

	/**
	 * Overlay holding exactly one item at the given microdegree position.
	 */
	class InterestingLocations extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> locations = new ArrayList<OverlayItem>();
		private Drawable marker;

		public InterestingLocations(Drawable defaultMarker, int LatitudeE6, int LongitudeE6) {
			super(defaultMarker);
			marker = defaultMarker;
			GeoPoint myPlace = new GeoPoint(LatitudeE6, LongitudeE6);
			locations.add(new OverlayItem(myPlace, "", ""));
			// populate() must run after the item is added, so that ItemizedOverlay reads it
			// through size() and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return (locations.get(i));
		}

		@Override
		public int size() {
			return (locations.size());
		}

		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			super.draw(canvas, mapView, shadow);
			// Sets the marker's bounds so that its bottom center sits on the point.
			boundCenterBottom(marker);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; this map shows no route.
		return false;
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			GeoPoint myGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * This class will do the Async call for getting location details.
	 */
	class ReverseGeocodeAddressLookupTask extends AsyncTask<ArrayList<Double>, Void, String> {
		/**
		 * Used to build the Geocoder; loadAddressFromPositions sets it before execute.
		 */
		protected Context applicationContext;
		protected Context activityContext;
		// This lookup's own point, since another lookup may start before this one is shown.
		private ArrayList<Double> lookupLatLng;

		@Override
		protected String doInBackground(ArrayList<Double>... params) {
			String addressString = "";
			// params[0] must hold latitude at index 0 and longitude at index 1.
			lookupLatLng = params[0];
			double latitude = lookupLatLng.get(0);
			double longitude = lookupLatLng.get(1);
			try {
				List<Address> addressList;
				// Simplified and traditional Chinese locales get results in their own script, and
				// zh_HK in either case maps to traditional Chinese. Every other locale gets
				// English.
				if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
					addressList = getAddressList(Locale.SIMPLIFIED_CHINESE, latitude, longitude);
				} else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
					addressList = getAddressList(Locale.TRADITIONAL_CHINESE, latitude, longitude);
				} else if (Locale.getDefault().toString().equals("zh_HK") || Locale.getDefault().toString().equals("zh_hk")) {
					addressList = getAddressList(Locale.TRADITIONAL_CHINESE, latitude, longitude);
				} else {
					addressList = getAddressList(Locale.ENGLISH, latitude, longitude);
				}
				if (addressList != null && addressList.size() > 0) {
					String addressLine = "";

					// Joins every line of the first result with commas, e.g. "1 Main St" and
					// "Springfield" become "1 Main St, Springfield". Any further results are
					// ignored.
					for (Integer i = 0; i <= addressList.get(0).getMaxAddressLineIndex(); i++) {
						if (!addressLine.equals("")) {
							addressLine += ", ";
						}
						addressLine += addressList.get(0).getAddressLine(i);
					}
					if (addressLine != "") {
						addressString += addressLine;
					}
				}
			} catch (Exception e) {
				// Any failure is printed and leaves the empty string, which onPostExecute treats
				// as nothing found.
				System.err.println(e);
			}
			return addressString;
		}

		/**
		 * Reverse geocodes the given position with the given locale.
		 */
		private List<Address> getAddressList(Locale locale, double latitude, double longitude) {
			Geocoder addressFinder = new Geocoder(applicationContext, locale);
			boolean built = false;
			try {
				// With a Geocoder backend present, up to two results are requested, otherwise one.
				// The caller uses only the first, and null comes back on IOException.
				if (Geocoder.isPresent()) {
					built = true;
					return addressFinder.getFromLocation(latitude, longitude, 2);
				}
				if (!built) {
					return addressFinder.getFromLocation(latitude, longitude, 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String address) {
			// An empty address shows the location-service message and leaves locationLatLng and
			// the labels unchanged.
			if (address.equals("")) {
				Toast.makeText(MyMapChangeActivity.this, getResources().getString(R.string.location_service_message), Toast.LENGTH_SHORT).show();
			} else {
				// Copied before showAddressOnLabels because that method reads locationLatLng for
				// the coordinates.
				locationLatLng = lookupLatLng;
				showAddressOnLabels(address);
			}
		}
	}

	private void loadAddressFromPositions(double latitude, double longitude) {
		Fragment currentfragment = getCurrentfragment();
		// The book-now and taxi-locator screens need no lookup. The comparison is by exact class,
		// so a subclass of either would still get a task.
		if (currentfragment.getClass() == BookNowFragment.class || currentfragment.getClass() == TaxiLocatorFragment.class) {
			Log.e("MAP", "No need to call task");
		} else {
			ArrayList<Double> latLng = new ArrayList<Double>();
			latLng.add(latitude);
			latLng.add(longitude);
			ReverseGeocodeAddressLookupTask task = new ReverseGeocodeAddressLookupTask();
			// Both contexts are assigned before execute so that doInBackground can build the
			// Geocoder.
			task.applicationContext = getApplicationContext();
			task.activityContext = this;
			task.execute(latLng);
		}
	}

	/**
	 * Returns the fragment in the parent's container, or null when the parent is not a
	 * FragmentActivity.
	 */
	private Fragment getCurrentfragment() {
		Fragment currentfragment = null;
		if (this.getParent() instanceof FragmentActivity) {
			FragmentActivity parent = (FragmentActivity) this.getParent();
			if (parent != null) {
				currentfragment = parent.getSupportFragmentManager().findFragmentById(R.id.container);
			}
		}
		return currentfragment;
	}

	public void showAddressOnLabels(String dropPinAddress) {
		try {
			// Stored first, so getSelectedLocaiion returns it even if forwarding to the fragment
			// throws.
			selectedLocation = dropPinAddress;
			if (this.getParent() instanceof FragmentActivity) {
				FragmentActivity parent = (FragmentActivity) this.getParent();
				if (parent != null) {
					Fragment currentFrgment = parent.getSupportFragmentManager().findFragmentById(R.id.container);
					// Only the main screen gets the address set as its active field, with
					// coordinates from locationLatLng. Exceptions in this block are printed and
					// swallowed.
					if (currentFrgment.getClass() == MainScreenFragment.class) {
						MainScreenFragment currentfragment = (MainScreenFragment) currentFrgment;
						AddressInfo bookmark = new AddressInfo();
						bookmark.setLat(locationLatLng.get(0));
						bookmark.setLng(locationLatLng.get(1));
						bookmark.setAddress(dropPinAddress);
						currentfragment.setActiveBarField(bookmark);
					} else if (currentFrgment.getClass() == SendBroadcastFragment.class) {
						SendBroadcastFragment currentfragment = (SendBroadcastFragment) currentFrgment;
						AddressInfo bookmark = new AddressInfo();
						bookmark.setLat(locationLatLng.get(0));
						bookmark.setLng(locationLatLng.get(1));
						bookmark.setAddress(dropPinAddress);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopUsingGPS() {
		if (myLocationManager != null) {
			// Nulling the manager makes a second call do nothing.
			myLocationManager.removeUpdates(myLocationListener);
			myLocationManager = null;
		}
	}

	/**
	 * Uses the device locale and the first result; returns null when the lookup finds nothing or
	 * throws IOException.
	 */
	public static String getCountryCode(Context context, double latitude, double longitude) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		String countryCode = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) return countryCode;
			String addressLine1 = addresses.get(0).getAddressLine(0);
			String addressLine2 = addresses.get(0).getAddressLine(1);
			String addressLine3 = addresses.get(0).getAddressLine(2);
			countryCode = addresses.get(0).getCountryCode();
			String address = addressLine1 + addressLine2 + addressLine3;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return countryCode;
	}

	@Override
	public void onZoom(GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight, GeoPoint newTopLeft, GeoPoint newCenter,
			GeoPoint newBottomRight, int oldZoomLevel, int newZoomLevel) {
	}

	public void onPan(GeoPoint newCenter) {
		// A null center falls back to the screen center, as in centerLocation.
		if (newCenter == null) {
			newCenter = mMapView.getProjection().fromPixels(mMapView.getWidth() / 2,
					mMapView.getHeight() / 2);
		}
		// In taxi-locator mode a pan starts no lookup. Otherwise the lookup recenters on the
		// screen center and fills the labels.
		if (!Util.IS_FROM_TAXI_LOCATOR_FRAGMENT) {
			loadAddressFromGeoPoints(newCenter);
		}
	}

	public void onClick(GeoPoint clickedPoint) {
	}

	/**
	 * Returns the last address passed to showAddressOnLabels, or the empty string before any.
	 */
	public String getSelectedLocaiion() {
		return selectedLocation;
	}
}
