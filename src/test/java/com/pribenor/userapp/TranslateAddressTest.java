/*
 * Drives TranslateAddressActivity in one test. The address of the map centre is shown with its
 * country part in the language of the country chosen in the list. A bookmark row or a searched
 * name moves the map, and each change renews the translated text.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import movebee.userapp.R;

public class TranslateAddressTest extends AppTestBase {

	private static void click(ListView list, int position) {
		// Unlike TaxiTestBase.clickRow, nothing is idled after the click, so the checks that
		// follow it run at once.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void chosenCountryShowsTheAddressInItsLanguageAndABookmarkOrANameMovesThePoint() throws Exception {
		// countryPosition is static, so it is set before the screen is built to fix the starting
		// country.
		TranslateAddressActivity.countryPosition = 0;
		// The bookmark is stored before the screen is built and becomes row 0 of the screen's
		// bookmark list.
		new DataBaseAdapter(app()).open();
		AddressInfo bookmark = new AddressInfo();
		bookmark.setLat(22.28);
		bookmark.setLng(114.1588);
		bookmark.setAddress("Queen's Road Central");
		DataBaseAdapter.addBookmark(bookmark);

		TranslateAddressActivity screen = Robolectric.buildActivity(TranslateAddressActivity.class).setup().get();
		TextView translated = screen.findViewById(R.id.translatedAddressTextView);
		assertEquals("Tsim Sha Tsui, Hong Kong, 中國香港特別行政區", translated.getText().toString());

		ListView countries = screen.findViewById(R.id.countryListView);
		assertEquals("Japan", ((TextView) countries.getAdapter().getView(3, null, countries)
				.findViewById(R.id.countryTextView)).getText().toString());
		click(countries, 3);
		assertEquals("Tsim Sha Tsui, Hong Kong, 中華人民共和国香港特別行政区", translated.getText().toString());

		click(screen.findViewById(R.id.bookmarkListView), 0);
		assertEquals("Queen's Road Central", ((EditText) screen.findViewById(R.id.translateAddressEditText)).getText().toString());
		// 22.28 in E6 units is 22280000, so the bookmark's point is now the map centre.
		assertEquals(22280000, ((MapView) screen.findViewById(R.id.translateMapView)).getMapCenter().getLatitudeE6());
		assertEquals("Central, Hong Kong, 中華人民共和国香港特別行政区", translated.getText().toString());

		click(countries, 7);
		assertEquals("Central, Hong Kong, Sonderverwaltungsregion Hongkong", translated.getText().toString());

		EditText typed = screen.findViewById(R.id.translateAddressEditText);
		typed.setText("Victoria Peak");
		// The search action on the field looks up the typed name and centres the map on it.
		typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(22275900, ((MapView) screen.findViewById(R.id.translateMapView)).getMapCenter().getLatitudeE6());
		assertEquals("Victoria Peak, Hong Kong, Sonderverwaltungsregion Hongkong", translated.getText().toString());
	}
}
