/*
 * Fetches a driving route in the background and passes its points to TaxiLocatorMapActivity on the
 * main thread. doInBackground asks the Directions service through WebService for the route from
 * origin to destination. It then flattens the first route's first leg into GeoPoints.
 * onPostExecute passes them on only when they can form a line; errors leave an empty or partial
 * list instead of failing.
 */
package com.pribenor.userapp.web.core;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.pribenor.userapp.mapchange.TaxiLocatorMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Fetches the driving route between two points from the Google Directions API and hands its points to
 * the map.
 */
public class RouteCordinateHandler extends AsyncTask<Hashtable, Void, ArrayList<GeoPoint>> {

	private final TaxiLocatorMapActivity activity;
	private final String origin;
	private final String destination;

	public RouteCordinateHandler(TaxiLocatorMapActivity activity, double userLat, double userLng,
			double opponentLat, double opponentLng) {
		this.activity = activity;
		// Coordinates are joined as Java prints doubles, e.g. "22.3,114.17".
		this.origin = userLat + "," + userLng;
		this.destination = opponentLat + "," + opponentLng;
	}

	@Override
	protected ArrayList<GeoPoint> doInBackground(Hashtable... params) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		try {
			Map<String, Object> query = new HashMap<String, Object>();
			query.put("origin", origin);
			query.put("destination", destination);
			query.put("sensor", "false");
			String json = WebService.getInstance("http://maps.googleapis.com/maps/api/directions/").webGet("json", query);
			JSONArray routes = new JSONObject(json).getJSONArray("routes");
			if (routes.length() > 0) {
				// Only the first route's first leg is used.
				JSONArray steps = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
				for (int i = 0; i < steps.length(); i++) {
					// The first step adds its start too, so N steps give N + 1 points; each later
					// step adds only its end.
					if (i == 0) {
						points.add(toGeoPoint(steps.getJSONObject(i).getJSONObject("start_location")));
					}
					points.add(toGeoPoint(steps.getJSONObject(i).getJSONObject("end_location")));
				}
			}
		} catch (Exception e) {
			// An exception part way through keeps the points already added.
			e.printStackTrace();
		}
		return points;
	}

	private static GeoPoint toGeoPoint(JSONObject location) throws Exception {
		// Uses the same microdegree scaling as LocationUtil: 22.5 becomes 22500000.
		return new GeoPoint((int) (location.getDouble("lat") * 1E6), (int) (location.getDouble("lng") * 1E6));
	}

	@Override
	protected void onPostExecute(ArrayList<GeoPoint> points) {
		// Fewer than two points can't form a line, so the map is left as it is.
		if (points.size() > 1) {
			activity.processResponse(points);
		}
	}

}
