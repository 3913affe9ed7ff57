/*
 * Checks DataBaseAdapter's static queries: bookmarks kept in insertion order and deleted by
 * address, fixed-price titles numbered per language with their deals in the same row order, and
 * one VPN info record that is added and then updated. The @Before opens a DataBaseAdapter before
 * each test, and the static calls come after it.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.util.Constants.REGIONS;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseTest extends AppTestBase {

	@Before
	public void open() throws Exception {
		// The adapter object is not kept; only the open call matters before the static methods are
		// used.
		new DataBaseAdapter(app()).open();
	}

	/**
	 * Fills only the address and coordinates, the fields these bookmark checks read.
	 */
	private static AddressInfo bookmark(String address, double lat, double lng) {
		AddressInfo info = new AddressInfo();
		info.setAddress(address);
		info.setLat(lat);
		info.setLng(lng);
		return info;
	}

	@Test
	public void bookmarksAreAddedListedInOrderAndDeletedByAddress() {
		assertTrue(DataBaseAdapter.addBookmark(bookmark("Star Ferry Pier", 22.2937, 114.1685)));
		assertTrue(DataBaseAdapter.addBookmark(bookmark("Times Square", 22.2783, 114.1822)));
		List<AddressInfo> marks = DataBaseAdapter.getBookmarks();
		assertEquals(2, marks.size());
		assertEquals("Star Ferry Pier", marks.get(0).getAddress());
		assertEquals(22.2937, marks.get(0).getLat(), 1e-9);
		assertEquals(114.1822, marks.get(1).getLng(), 1e-9);
		assertTrue(DataBaseAdapter.isBookMarkExist("Times Square"));
		// A null address is answered with false rather than an error.
		assertFalse(DataBaseAdapter.isBookMarkExist(null));

		// Deletion matches on the address alone; the zero coordinates show lat and lng are not
		// compared.
		DataBaseAdapter.deleteBookmark(bookmark("Times Square", 0, 0));
		assertFalse(DataBaseAdapter.isBookMarkExist("Times Square"));
		assertEquals(1, DataBaseAdapter.getBookmarks().size());
		assertEquals("Star Ferry Pier", DataBaseAdapter.getBookmarks().get(0).getAddress());
	}

	@Test
	public void fixedPriceTitlesPerRegionHaveTheirDealsInTheSameRowOrder() {
		Map<Integer, String> english = DataBaseAdapter.getFixedPriceLocationTitles(REGIONS.ENGLISH);
		// Title ids come in threes per language, in key order: 1 to 3 English, 4 to 6 Traditional
		// Chinese, 7 to 9 Simplified Chinese.
		assertEquals(List.of(1, 2, 3), new ArrayList<>(english.keySet()));
		assertEquals("Airport", english.get(1));
		assertEquals(List.of(4, 5, 6), new ArrayList<>(DataBaseAdapter.getFixedPriceLocationTitles(REGIONS.TRADITIONAL_CHINESE).keySet()));
		assertEquals(List.of(7, 8, 9), new ArrayList<>(DataBaseAdapter.getFixedPriceLocationTitles(REGIONS.SIMPLIFIED_CHINESE).keySet()));
		// Each English title t has its translations at t+3 and t+6, so title 1 pairs with 4 and 7.
		for (int title = 1; title <= 3; title++) {
			List<String> deals = DataBaseAdapter.getFixedPriceLocationDeals(title);
			assertFalse(deals.isEmpty());
			for (int other : new int[] { title + 3, title + 6 }) {
				List<String> translated = DataBaseAdapter.getFixedPriceLocationDeals(other);
				assertEquals(deals.size(), translated.size());
				for (int row = 0; row < deals.size(); row++) {
					// Takes the price from "HK$" to the end of the English row, such as "HK$130",
					// and the translated row at the same index must end with it, so rows line up
					// across languages.
					String price = deals.get(row).substring(deals.get(row).indexOf("HK$"));
					assertTrue(translated.get(row), translated.get(row).endsWith(price));
				}
			}
		}
		// Id 10 is past the last title, so an empty list comes back, not null.
		assertTrue(DataBaseAdapter.getFixedPriceLocationDeals(10).isEmpty());
	}

	@Test
	public void vpnInfoIsNullUntilAddedThenUpdatedInPlace() {
		// Null, not an empty record, before anything is stored.
		assertNull(DataBaseAdapter.getVpnRemainingTime());
		VpnInfo info = new VpnInfo();
		info.setRemaining_time("1800");
		info.setPrevious_date("2024-05-01");
		assertTrue(DataBaseAdapter.addVpnInfo(info));
		info.setRemaining_time("600");
		// The update changes the stored record in place; the unchanged previous date is still read
		// back.
		assertTrue(DataBaseAdapter.updateVpnInfo(info));
		VpnInfo stored = DataBaseAdapter.getVpnRemainingTime();
		assertEquals("600", stored.getRemaining_time());
		assertEquals("2024-05-01", stored.getPrevious_date());
	}
}
