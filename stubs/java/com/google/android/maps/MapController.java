// Stand-in for Google Maps Android API v1 (com.google.android.maps): moves and zooms a MapView (moves are immediate).
package com.google.android.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public int setZoom(int zoomLevel) {
		view.zoom = Math.max(1, Math.min(21, zoomLevel));
		view.invalidate();
		return view.zoom;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	public void stopAnimation(boolean jumpToFinish) {
		// moves are never animated, so there is nothing to stop
	}
}
