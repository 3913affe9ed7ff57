/*
 * Gives the newest last known location from the GPS and network providers, and turns coordinates
 * into the microdegree integers GeoPoint uses. The first getLocation call also starts location
 * requests through the shared static listener, and disableLocationService stops them.
 */
package com.pribenor.userapp.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import movebee.userapp.TaxiUserApplication;

public class LocationUtil {

	/**
	 * Keeps the providers' last known fixes fresh from the first getLocation call until
	 * disableLocationService.
	 */
	private static LocationListener listener;

	/**
	 * The newer of the GPS and network providers' last known fixes, or null when there is none.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = getManager(context);
		// Decided before the listener is created, so updates are requested only on the call that
		// creates it.
		boolean register = listener == null;
		if (register) {
			listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			};
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (register) {
					// The requests go through the application context, so they outlive the caller.
					// The main looper lets this run from any thread. The minimum time between
					// updates is 60000 ms and the minimum distance is 50 m.
					getManager(null).requestLocationUpdates(provider, 60000, 50, listener, Looper.getMainLooper());
				}
				Location location = manager.getLastKnownLocation(provider);
				// The newer fix wins; on equal times the GPS fix, read first, stays.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return best;
	}

	public static void disableLocationService() {
		if (listener != null) {
			getManager(null).removeUpdates(listener);
			// Clearing it lets the next getLocation register again.
			listener = null;
		}
	}

	private static LocationManager getManager(Context context) {
		Context c = context != null ? context : TaxiUserApplication.getAppContext();
		return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	public static int getLatitude(Location location) {
		return getLatitude(location.getLatitude());
	}

	public static int getLongitude(Location location) {
		return getLongitude(location.getLongitude());
	}

	/**
	 * Degrees to microdegrees, as GeoPoint takes them.
	 */
	public static int getLatitude(double latitude) {
		// The cast truncates toward zero: 22.3193039 becomes 22319303.
		return (int) (latitude * 1E6);
	}

	public static int getLongitude(double longitude) {
		return (int) (longitude * 1E6);
	}

}
