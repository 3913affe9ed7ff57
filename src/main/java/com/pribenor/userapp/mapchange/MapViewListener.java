/*
 * Callback contract for a map view to report zoom changes with old and new corners, center and
 * level, pans to a new center, and clicks.
 */
package com.pribenor.userapp.mapchange;

import com.google.android.maps.GeoPoint;

public interface MapViewListener
{
	void onZoom(	    GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight,
			            GeoPoint newTopLeft, GeoPoint newCenter, GeoPoint newBottomRight,
			            int oldZoomLevel, int newZoomLevel);

	void onPan(    GeoPoint newCenter);
	
	void onClick(GeoPoint clickedPoint);
}
