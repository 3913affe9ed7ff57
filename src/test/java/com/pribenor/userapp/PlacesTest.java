package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import movebee.userapp.R;

public class PlacesTest extends AppTestBase {

	private PlacesTabActivity tabs;

	@Before
	public void openPlacesAtTsimShaTsui() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.2976);
		here.setLongitude(114.1722);
		here.setTime(System.currentTimeMillis());
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		tabs = Robolectric.buildActivity(PlacesTabActivity.class).setup().get();
	}

	private ListView list(String tab) {
		tabs.getTabHost().setCurrentTabByTag(tab);
		return ((PlacesByDistance) tabs.getLocalActivityManager().getActivity(tab)).getListView();
	}

	private static List<String> rows(ListView list, int id) {
		List<String> shown = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return shown;
	}

	private Intent click(ListView list, int row) {
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void nearbyPlacesByDistanceAndByTitleOpenTheirArticle() {
		ListView byDistance = list("distance");
		assertTrue("the list shows under the tab row", tabs.getTabHost().getTabContentView().getHeight() > tabs.getTabWidget().getHeight());
		waitFor("nearby places", () -> byDistance.getAdapter() != null && rows(byDistance, R.id.wiki_title).size() > 5);
		List<String> titles = rows(byDistance, R.id.wiki_title);
		assertEquals("Tsim Sha Tsui", titles.get(0));
		assertTrue(titles.contains("Hong Kong Cultural Centre"));
		assertTrue(!titles.contains("Tian Tan Buddha"));
		double last = -1;
		for (String dist : rows(byDistance, R.id.wiki_distance)) {
			double metres = dist.isEmpty() ? 0 : Double.parseDouble(dist.replace(" m", ""));
			assertTrue(dist, metres >= last);
			last = metres;
		}

		ListView byTitle = list("alphabet");
		List<String> sorted = new ArrayList<>(titles);
		sorted.sort(null);
		assertEquals(sorted, rows(byTitle, R.id.wiki_title));

		Intent article = click(byTitle, 0);
		assertEquals(WikiWebView.class.getName(), article.getComponent().getClassName());
		assertEquals("http://en.wikipedia.org/wiki/" + sorted.get(0).replace(' ', '_'), article.getStringExtra("url"));
	}

	@Test
	public void searchListsMatchingPlacesAndTappingOneFindsPlacesAroundIt() {
		ListView byDistance = list("distance");
		waitFor("nearby places", () -> byDistance.getAdapter() != null);
		EditText search = (EditText) tabs.findViewById(R.id.search_text);
		search.setText("kowloon");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("search results", () -> rows(byDistance, R.id.wiki_title).size() == 2
				&& rows(byDistance, R.id.wiki_title).get(0).startsWith("Kowloon"));
		assertEquals(List.of("Kowloon Tong", "Kowloon Walled City Park"), rows(byDistance, R.id.wiki_title));

		assertEquals(null, click(byDistance, 1));
		waitFor("places around Kowloon Walled City Park",
				() -> rows(byDistance, R.id.wiki_title).size() > 2);
		assertEquals("Kowloon Walled City Park", rows(byDistance, R.id.wiki_title).get(0));
		Intent article = click(byDistance, 0);
		assertEquals("http://en.wikipedia.org/wiki/Kowloon_Walled_City_Park", article.getStringExtra("url"));
	}
}
