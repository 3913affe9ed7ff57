/*
 * Draws a route over a map as one translucent blue stroke. Each draw pass turns the stored points
 * into screen pixels and strokes a path through them in list order.
 */
package com.pribenor.userapp.mapchange;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * Draws a route as one line through its points, in order.
 */
public class RoutePathOverlay extends Overlay {

	/**
	 * Held by reference, so changes to the list show on the next draw.
	 */
	private final ArrayList<GeoPoint> points;
	private final Paint paint = new Paint();

	public RoutePathOverlay(ArrayList<GeoPoint> points) {
		this.points = points;
		paint.setColor(Color.BLUE);
		// Alpha 160 of 255 leaves the map visible under the line.
		paint.setAlpha(160);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Nothing is drawn in the shadow pass, or when fewer than two points leave no line to
		// draw.
		if (shadow || points == null || points.size() < 2) {
			return;
		}
		// Taken on every draw, so the line follows panning and zooming.
		Projection projection = mapView.getProjection();
		Path path = new Path();
		// One Point is reused; toPixels overwrites it for each point.
		Point screenPoint = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels(points.get(i), screenPoint);
			if (i == 0) {
				path.moveTo(screenPoint.x, screenPoint.y);
			} else {
				path.lineTo(screenPoint.x, screenPoint.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
