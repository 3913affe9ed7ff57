package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import movebee.userapp.R;

@Config(shadows = TranslateAddressTest.LocaleGeocoder.class)
public class TranslateAddressTest extends AppTestBase {

	/** The device's geocoder: the point, then the country named in the geocoder's own language. */
	@Implements(Geocoder.class)
	public static class LocaleGeocoder {
		@RealObject
		private Geocoder real;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Locale locale = ReflectionHelpers.getField(real, "mLocale");
			Address address = new Address(locale);
			address.setAddressLine(0, String.format(Locale.US, "%.4f,%.4f", lat, lng));
			address.setAddressLine(1, locale.getDisplayCountry(locale));
			return List.of(address);
		}
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void chosenCountryShowsTheAddressInItsLanguageAndABookmarkMovesThePoint() throws Exception {
		TranslateAddressActivity.countryPosition = 0;
		new DataBaseAdapter(app()).open();
		AddressInfo bookmark = new AddressInfo();
		bookmark.setLat(22.28);
		bookmark.setLng(114.1588);
		bookmark.setAddress("Queen's Road Central");
		DataBaseAdapter.addBookmark(bookmark);

		TranslateAddressActivity screen = Robolectric.buildActivity(TranslateAddressActivity.class).setup().get();
		TextView translated = (TextView) screen.findViewById(R.id.translatedAddressTextView);
		Locale hongKong = new Locale("zh", "HK");
		assertEquals("22.3027,114.1772, " + hongKong.getDisplayCountry(hongKong), translated.getText().toString());

		ListView countries = (ListView) screen.findViewById(R.id.countryListView);
		assertEquals("Japan", ((TextView) countries.getAdapter().getView(3, null, countries)
				.findViewById(R.id.countryTextView)).getText().toString());
		click(countries, 3);
		assertEquals("22.3027,114.1772, 日本", translated.getText().toString());

		click((ListView) screen.findViewById(R.id.bookmarkListView), 0);
		assertEquals("Queen's Road Central", ((EditText) screen.findViewById(R.id.translateAddressEditText)).getText().toString());
		assertEquals(22280000, ((MapView) screen.findViewById(R.id.translateMapView)).getMapCenter().getLatitudeE6());
		assertEquals("22.2800,114.1588, 日本", translated.getText().toString());

		click(countries, 7);
		assertEquals("22.2800,114.1588, Deutschland", translated.getText().toString());
	}
}
