/*
 * Exercises the booking map screen: the pickup and destination follow the map centre of whichever
 * tab is active, address lookups still work after opening offline and keep their own points when
 * two race, and a bookmark and a fixed-price deal can be chosen from their lists and carried to
 * BookNowFragment. It leans on TaxiTestBase helpers such as openBooking, panTo, text, click and
 * waitForScreen, and on its CENTRAL and MONG_KOK address texts. Each address check waits, because
 * the text changes only once the lookup for the new centre returns.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.fragments.BookNowFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import movebee.userapp.R;

public class BookingTest extends TaxiTestBase {

	@Test
	public void pickupAndDestinationAreTheMapCentreOfTheActiveTab() {
		MainScreenFragment main = openBooking();
		MapView map = map();
		// The active tab is marked by a yellow label, and pickup is active when the screen opens.
		assertEquals(Color.YELLOW, ((TextView) view(R.id.startTextView)).getCurrentTextColor());
		panTo(22.3302, 114.1622);
		waitFor("pickup", () -> text(R.id.startLocationTextView).equals("Sham Shui Po, Hong Kong, Hong Kong SAR China"));
		AddressInfo pickup = main.selectedAddressInfo[0];
		// The stored pickup is the map centre itself; MapView gives microdegree E6 integers, so
		// dividing by 1E6 and allowing 1E-6 covers that rounding.
		assertEquals(map.getMapCenter().getLatitudeE6() / 1E6, pickup.getLat(), 1E-6);
		assertEquals(map.getMapCenter().getLongitudeE6() / 1E6, pickup.getLng(), 1E-6);
		assertTrue("dragged down shows the north", pickup.getLat() > 22.3193);

		// Switching to the destination tab moves the highlight; from now on panning changes only
		// the destination, which the unchanged pickup text below confirms.
		click(R.id.destButtContainer);
		assertEquals(Color.YELLOW, ((TextView) view(R.id.destinationTextView)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) view(R.id.startTextView)).getCurrentTextColor());
		panTo(22.2810, 114.1590);
		waitFor("destination", () -> text(R.id.destLocationTextView).equals(CENTRAL));
		assertEquals("Sham Shui Po, Hong Kong, Hong Kong SAR China", text(R.id.startLocationTextView));
		// Index 1 of selectedAddressInfo holds the destination, index 0 the pickup.
		assertEquals(map.getMapCenter().getLatitudeE6() / 1E6, main.selectedAddressInfo[1].getLat(), 1E-6);
		assertTrue(main.selectedAddressInfo[1].getLat() < 22.3193);
	}

	@Test
	public void mapLocatorWorksWhenTheScreenOpenedOffline() {
		// Keeps the current network so it can be put back once the screen has opened without one.
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the screen opens offline; the locator must still work after the
		// network returns.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Row 11 of the menu list opens the booking screen directly here, not through openBooking.
		clickRow(view(R.id.menuListView), 11);
		waitForScreen(MainScreenFragment.class);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pans away first so the locator has a visible effect, bringing the pickup back to
		// MONG_KOK.
		panTo(22.2819, 114.1582);
		waitFor("pickup panned to", () -> text(R.id.startLocationTextView).equals(CENTRAL));
		click(R.id.mapLocatorImageButt);
		waitFor("pickup back at the rider", () -> text(R.id.startLocationTextView).equals(MONG_KOK));
	}

	@Test
	public void eachOfTwoQuickPansKeepsItsOwnPoint() {
		MainScreenFragment main = openBooking();
		// Both lookups finish before either answer is shown
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		panTo(22.3302, 114.1622);
		panTo(22.3120, 114.1706);
		// Runs one looper task at a time, up to 100, until the first answer shows, so the state
		// between the two answers can be checked; a full idle would run both.
		for (int i = 0; i < 100 && !text(R.id.startLocationTextView).startsWith("Sham Shui Po"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Sham Shui Po, Hong Kong, Hong Kong SAR China", text(R.id.startLocationTextView));
		// The first answer must keep its own point, 22.3302, and not take the second pan's; 1E-3
		// allows for the map's rounding.
		assertEquals(22.3302, main.selectedAddressInfo[0].getLat(), 1E-3);
		// The second answer then replaces it with its own point, 22.3120.
		waitFor("the second pickup", () -> text(R.id.startLocationTextView).startsWith("Yau Ma Tei"));
		assertEquals(22.3120, main.selectedAddressInfo[0].getLat(), 1E-3);
	}

	@Test
	public void bookmarkAndFixedPriceDealAreChosenFromTheirLists() {
		AddressInfo peak = new AddressInfo();
		peak.setAddress("Victoria Peak");
		peak.setLat(22.2759);
		peak.setLng(114.1455);
		// Added before the screen opens, so the bookmark list holds exactly this one entry.
		DataBaseAdapter.addBookmark(peak);
		MainScreenFragment main = openBooking();
		click(R.id.destButtContainer);
		// The bookmark list fills the active tab, which is the destination here.
		click(R.id.bookMarkButton);
		ListView bookmarks = view(R.id.bookmarkLocationListView);
		waitFor("bookmarks", () -> bookmarks.getAdapter() != null);
		assertEquals(1, bookmarks.getAdapter().getCount());
		clickRow(bookmarks, 0);
		waitFor("bookmark as destination", () -> text(R.id.destLocationTextView).equals("Victoria Peak, Hong Kong, Hong Kong SAR China"));
		assertEquals(22.2759, main.selectedAddressInfo[1].getLat(), 1E-5);
		assertEquals(114.1455, main.selectedAddressInfo[1].getLng(), 1E-5);

		click(R.id.bookmarkLocationTextViewContainer);
		click(R.id.fixedPriceButtContainer);
		ListView deals = view(R.id.locationListView);
		waitFor("airport deals", () -> deals.getAdapter() != null);
		// The fixed-price list has a tab per deal group, and the first one is shown on opening.
		assertEquals("Airport", text(R.id.tab1));
		assertEquals("Cross-Harbour", text(R.id.tab2));
		click(R.id.tabTwoContainer);
		// The wait ends once the first row of the list is a cross-harbour deal.
		waitFor("cross-harbour deals", () -> deals.getAdapter().getItem(0).toString().contains("Central - Tsim Sha Tsui"));
		assertEquals(Color.YELLOW, ((TextView) view(R.id.tab2)).getCurrentTextColor());
		clickRow(deals, 1);
		// The choice is kept twice: selectedDeal in the shown language, and Util.getSelectedDeal
		// as the Traditional Chinese row for the same deal and price.
		assertEquals("Causeway Bay - Mong Kok  HK$130", MainScreenFragment.selectedDeal);
		assertEquals("銅鑼灣 - 旺角  HK$130", Util.getSelectedDeal());

		click(R.id.fixedPriceListTextViewContainer);
		panTo(22.3120, 114.1706);
		waitFor("pickup", () -> text(R.id.startLocationTextView).equals("Yau Ma Tei, Hong Kong, Hong Kong SAR China"));
		// BookNowFragment receives the bookmark's address as destination and the selected deal is
		// still kept.
		click(R.id.redButton);
		waitForScreen(BookNowFragment.class);
		assertEquals("Victoria Peak, Hong Kong, Hong Kong SAR China", ((BookNowFragment) shown()).destAddress);
		assertEquals("銅鑼灣 - 旺角  HK$130", Util.getSelectedDeal());
	}
}
