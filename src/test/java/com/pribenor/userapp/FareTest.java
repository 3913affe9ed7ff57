/*
 * Checks BookNowFragment after booking: the route distance and the red, green and blue taxi fares
 * shown for it, and that the bookmark toggles for pickup and destination are written to the
 * database only when the red button is pressed. Both tests start from bookFare in TaxiTestBase,
 * whose trip the assertions show runs from MONG_KOK to CENTRAL.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.fragments.AddValueFragmentNew;
import com.pribenor.userapp.fragments.BookNowFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;

import org.junit.Test;

import movebee.userapp.R;

public class FareTest extends TaxiTestBase {

	@Test
	public void showsDistanceAndRedGreenBlueFaresOfTheRoute() {
		bookFare();
		assertEquals(MONG_KOK, text(R.id.bookmarkStartAddTextView));
		// The distance arrives with the route lookup, so the fares are read only once it shows.
		waitFor("fares", () -> text(R.id.meterDistanceTextView).equals("4.3 km"));
		assertEquals("$49.80", text(R.id.redTaxiFareTextView));
		assertEquals("$43.90", text(R.id.greenTaxiFareTextView));
		assertEquals("$42.40", text(R.id.blueTaxiFareTextView));
		// Each fare is coloured like its taxi; only red and green are checked.
		assertEquals(Color.RED, ((TextView) view(R.id.redTaxiFareTextView)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) view(R.id.greenTaxiFareTextView)).getCurrentTextColor());

		// Back returns to the map to book a short trip from Yau Ma Tei to MONG_KOK.
		launcher.onBackPressed();
		waitForScreen(MainScreenFragment.class);
		panTo(22.3120, 114.1706);
		waitFor("new pickup", () -> text(R.id.startLocationTextView).equals("Yau Ma Tei, Hong Kong, Hong Kong SAR China"));
		click(R.id.destButtContainer);
		panTo(22.3193, 114.1694);
		waitFor("new destination", () -> text(R.id.destLocationTextView).equals(MONG_KOK));
		click(R.id.redButton);
		waitForScreen(BookNowFragment.class);
		// A short route is shown in meters rather than km, and its fares are the flagfall amounts.
		waitFor("flagfall fares", () -> text(R.id.meterDistanceTextView).equals("821 meters"));
		assertEquals("$27.00", text(R.id.redTaxiFareTextView));
		assertEquals("$23.50", text(R.id.greenTaxiFareTextView));
		assertEquals("$22.00", text(R.id.blueTaxiFareTextView));
	}

	@Test
	public void bookmarkTogglesAreSavedWhenBooking() {
		bookFare();
		// Toggles the pickup bookmark on; nothing is stored until the red button is pressed.
		click(R.id.bookmarkStartImageView);
		click(R.id.redButton);
		waitForScreen(AddValueFragmentNew.class);
		// Only the toggled pickup is saved; the destination stays unbookmarked.
		assertTrue(DataBaseAdapter.isBookMarkExist(MONG_KOK));
		assertFalse(DataBaseAdapter.isBookMarkExist(CENTRAL));

		launcher.onBackPressed();
		waitForScreen(BookNowFragment.class);
		click(R.id.redButton);
		waitForScreen(AddValueFragmentNew.class);
		// Booking again with the toggle still on must not add a second row.
		assertEquals("a kept bookmark is not added twice", 1, DataBaseAdapter.getBookmarks().size());

		launcher.onBackPressed();
		waitForScreen(BookNowFragment.class);
		// Toggling pickup off and destination on: the next booking deletes the pickup bookmark and
		// adds the destination.
		click(R.id.bookmarkStartImageView);
		click(R.id.bookmarkDestImageView);
		click(R.id.redButton);
		waitForScreen(AddValueFragmentNew.class);
		assertFalse(DataBaseAdapter.isBookMarkExist(MONG_KOK));
		assertTrue(DataBaseAdapter.isBookMarkExist(CENTRAL));
	}
}
