/*
 * Tests the places screen, which lists points of interest near the device or near a chosen place
 * in tabs sorted by distance and by title, plus a map tab. Each test opens the screen at a fixed
 * location in Tsim Sha Tsui, and reads list rows by rendering the adapter's views directly,
 * skipping header rows. Tapping a row either opens an article page or, for a search result, loads
 * the places around that result. Panning the map and scrolling to the end load more places. A run
 * with the zh qualifier checks results around a tapped place on a Chinese-language device.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import movebee.userapp.R;

public class PlacesTest extends AppTestBase {

	/**
	 * The controller is kept so a test can drive pause, stop and destroy; tabs holds the built
	 * activity.
	 */
	private ActivityController<PlacesTabActivity> screen;
	private PlacesTabActivity tabs;

	@Before
	public void openPlacesAtTsimShaTsui() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.2976);
		here.setLongitude(114.1722);
		here.setTime(System.currentTimeMillis());
		// Permission is granted and the location simulated before the activity is built, so the
		// position is already available when the screen sets up.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Each request is answered before the test's next step
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen = Robolectric.buildActivity(PlacesTabActivity.class).setup();
		tabs = screen.get();
	}

	/**
	 * Switches to the tab first, then looks up that tab's activity by tag through the local
	 * activity manager. Both list tabs are cast to PlacesByDistance.
	 */
	private ListView list(String tab) {
		tabs.getTabHost().setCurrentTabByTag(tab);
		return ((PlacesByDistance) tabs.getLocalActivityManager().getActivity(tab)).getListView();
	}

	/**
	 * The adapter count includes the header rows, so only positions from the header count to count
	 * minus one are rendered. From each row the text of the view with the given id is collected.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> shown = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return shown;
	}

	/**
	 * The row number counts from the first data row, so -1 is the header. After the click the main
	 * looper is idled, and the activity it started is returned, or null when the tap only reloads
	 * the list.
	 */
	private Intent click(ListView list, int row) {
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Sets the text and fires the search action on the shared search field, as the keyboard would.
	 */
	private void search(String text) {
		EditText search = tabs.findViewById(R.id.search_text);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void nearbyPlacesByDistanceAndByTitleOpenTheirArticle() {
		ListView byDistance = list("distance");
		// The tab content must be taller than the tab bar, meaning the list is laid out below the
		// bar rather than squeezed into it.
		assertTrue("the list shows under the tab row", tabs.getTabHost().getTabContentView().getHeight() > tabs.getTabWidget().getHeight());
		waitFor("nearby places", () -> byDistance.getAdapter() != null && rows(byDistance, R.id.wiki_title).size() > 5);
		List<String> titles = rows(byDistance, R.id.wiki_title);
		assertEquals("Tsim Sha Tsui", titles.get(0));
		assertTrue(titles.contains("Hong Kong Cultural Centre"));
		// A place far from the device is missing at first; it appears only after the map is panned
		// in a later test.
		assertTrue(!titles.contains("Tian Tan Buddha"));
		assertEquals("the farthest within 10 km too", "Stanley, Hong Kong", titles.get(titles.size() - 1));
		assertEquals("the header row opens nothing", null, click(byDistance, -1));
		double last = -1;
		for (String dist : rows(byDistance, R.id.wiki_distance)) {
			// Distances read as a number with a " m" suffix, and an empty one counts as 0. Each
			// must be at least the one before it, so the list is in rising order.
			double metres = dist.isEmpty() ? 0 : Double.parseDouble(dist.replace(" m", ""));
			assertTrue(dist, metres >= last);
			last = metres;
		}

		ListView byTitle = list("alphabet");
		List<String> sorted = new ArrayList<>(titles);
		// Sorts in natural String order; the title tab must show exactly these rows in this order.
		sorted.sort(null);
		assertEquals(sorted, rows(byTitle, R.id.wiki_title));

		Intent article = click(byTitle, 0);
		assertEquals(WikiWebView.class.getName(), article.getComponent().getClassName());
		// The article address is built from the title with spaces turned into underscores.
		assertEquals("http://en.wikipedia.org/wiki/" + sorted.get(0).replace(' ', '_'), article.getStringExtra("url"));
	}

	@Test
	public void searchListsMatchingPlacesAndTappingOneFindsPlacesAroundIt() {
		ListView byDistance = list("distance");
		waitFor("nearby places", () -> byDistance.getAdapter() != null);
		search("kowloon");
		// Search results replace the nearby rows. The wait checks both the count and the first
		// title so that it ends only on the new list.
		waitFor("search results", () -> rows(byDistance, R.id.wiki_title).size() == 2
				&& rows(byDistance, R.id.wiki_title).get(0).startsWith("Kowloon"));
		assertEquals(List.of("Kowloon Tong", "Kowloon Walled City Park"), rows(byDistance, R.id.wiki_title));

		// Tapping a search result opens nothing. Instead the list reloads with the places around
		// that result, with the result itself first.
		assertEquals(null, click(byDistance, 1));
		waitFor("places around Kowloon Walled City Park",
				() -> rows(byDistance, R.id.wiki_title).size() > 2);
		assertEquals("Kowloon Walled City Park", rows(byDistance, R.id.wiki_title).get(0));
		Intent article = click(byDistance, 0);
		assertEquals("http://en.wikipedia.org/wiki/Kowloon_Walled_City_Park", article.getStringExtra("url"));

		ListView byTitle = list("alphabet");
		// The search field is shared across tabs, and a search made on the title tab fills that
		// tab's list.
		search("tsim");
		waitFor("a search on the other tab", () -> rows(byTitle, R.id.wiki_title).equals(List.of("Tsim Sha Tsui")));
		list("distance");
		// Tapping row 0 of the distance tab must load places around it, which include Stanley.
		assertEquals(null, click(byDistance, 0));
		waitFor("places around Tsim Sha Tsui", () -> rows(byDistance, R.id.wiki_title).size() > 1);
		assertTrue("only places around the tapped one", rows(byDistance, R.id.wiki_title).contains("Stanley, Hong Kong"));

		// After the screen is destroyed and ten seconds pass, no task may remain queued on the
		// main looper, so any repeating image timer must stop along with the screen.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("no image timer outlives the screen", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void panningTheMapListsThePlacesFoundThereDownToTheLast() {
		ListView byDistance = list("distance");
		waitFor("nearby places", () -> rows(byDistance, R.id.wiki_title).size() > 5);
		tabs.getTabHost().setCurrentTabByTag("map");
		idle();
		MapView map = tabs.getMapViewActivity().findViewById(R.id.mymap);
		// GeoPoint takes microdegrees. The point is turned into screen pixels with the map's
		// projection, then a down, move and up gesture drags it to the map's centre.
		Point airport = map.getProjection().toPixels(new GeoPoint(22308000, 113918500), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, airport.x, airport.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, map.getWidth() / 2, map.getHeight() / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
		waitFor("places around the airport", () -> rows(byDistance, R.id.wiki_title).contains("Hong Kong International Airport"));
		// Selecting the last row scrolls to the end, which must load the rest of the places found
		// around the airport.
		list("distance").setSelection(byDistance.getCount() - 1);
		waitFor("the last of them on scrolling down", () -> rows(byDistance, R.id.wiki_title).contains("Tian Tan Buddha"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void onAChineseDeviceATappedPlaceGetsEnglishResultsFromAroundItToo() {
		ListView byDistance = list("distance");
		waitFor("nearby places", () -> rows(byDistance, R.id.wiki_title).size() > 5);
		search("kowloon");
		waitFor("search results", () -> rows(byDistance, R.id.wiki_title).size() == 2);
		assertEquals(null, click(byDistance, 1));
		waitFor("places around Kowloon Walled City Park", () -> rows(byDistance, R.id.wiki_title).size() > 2);
		byDistance.setSelection(byDistance.getCount() - 1);
		idle();
		// After scrolling to the end of the list around the tapped place, no place from around the
		// device may have been added.
		assertTrue("none from around the device", !rows(byDistance, R.id.wiki_title).contains("Stanley, Hong Kong"));
	}
}
