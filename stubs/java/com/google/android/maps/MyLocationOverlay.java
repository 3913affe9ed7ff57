// Stand-in for Google Maps Android API v1 (com.google.android.maps): draws the device's last known location as a blue dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final LocationManager locationManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The freshest last-known fix is drawn with no enableMyLocation and no live updates,
		// unlike Maps v1, which tracks only once enabled.
		Location fix = lastFix();
		if (shadow || fix == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(
				new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)), null);
		paint.setColor(0x403F7FFF);
		canvas.drawCircle(p.x, p.y, 24, paint);
		paint.setColor(0xFF2F6FEF);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	private Location lastFix() {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
