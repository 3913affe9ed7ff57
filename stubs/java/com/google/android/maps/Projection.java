// Stand-in for Google Maps Android API v1 (com.google.android.maps): screen pixels to points and back (Web Mercator, 256 * 2^zoom px world).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Projection is a concrete class in this stub that works out Web Mercator pixels itself, unlike
 * the Maps v1 library, where Projection is an interface that also declares metersToEquatorPixels.
 */
public class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	public GeoPoint fromPixels(int x, int y) {
		double[] c = world(view.center);
		return geo(c[0] + x - view.getWidth() / 2.0, c[1] + y - view.getHeight() / 2.0);
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double[] c = world(view.center);
		double[] p = world(point);
		out.x = (int) Math.round(p[0] - c[0] + view.getWidth() / 2.0);
		out.y = (int) Math.round(p[1] - c[1] + view.getHeight() / 2.0);
		return out;
	}

	double worldSize() {
		return 256.0 * Math.pow(2, view.zoom);
	}

	double[] world(GeoPoint g) {
		double size = worldSize();
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, g.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return new double[] { (g.getLongitudeE6() / 1E6 + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	GeoPoint geo(double x, double y) {
		double size = worldSize();
		x = ((x % size) + size) % size;
		y = Math.max(0, Math.min(size, y));
		double lon = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
