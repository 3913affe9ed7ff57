/*
 * Reverse-geocodes a chosen map point with a Geocoder set to the selected country's locale and
 * shows the address lines it returns. At start the point is the device location or a fixed
 * fallback. Later it comes from a geocoded typed address, a bookmark from the database, or the map
 * centre after a pan, and every change runs showTranslatedAddress. The selected country index is
 * static, so it survives recreating the activity within the process.
 */
package com.pribenor.userapp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.pribenor.userapp.adapters.BookmarkListAdapter;
import com.pribenor.userapp.adapters.CountryListAdapter;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.entity.CountryInfo;
import com.pribenor.userapp.mapchange.MapViewListener;
import com.pribenor.userapp.mapchange.ObservableMapView;
import com.pribenor.userapp.ui.AppHeader;
import com.pribenor.userapp.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import movebee.userapp.R;

/**
 * Shows the address of a chosen point in the language of a chosen country. The point is the map
 * centre: found from a typed address, taken from a bookmark, or dragged to.
 */
public class TranslateAddressActivity extends MapActivity implements MapViewListener {

	/**
	 * Index into countries. Being static, it outlives instances, so onCreate clamps it in case the
	 * list is shorter.
	 */
	public static int countryPosition;
	/**
	 * Microdegrees (degrees × 1E6), the unit GeoPoint takes. Used when no device location is
	 * known.
	 */
	private static final GeoPoint HONG_KONG = new GeoPoint(22302711, 114177216);

	private ObservableMapView mapView;
	private EditText addressEditText;
	private TextView translatedAddressTextView;
	private final ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
	private CountryListAdapter countryListAdapter;
	private List<AddressInfo> bookmarks;
	/**
	 * Set in onCreate by its final choosePoint call, before any listener can fire.
	 * showTranslatedAddress reads it.
	 */
	private GeoPoint chosenPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.translate_address_screen);
		try {
			new AppHeader(this, (LinearLayout) findViewById(R.id.topHeaderContainer));
		} catch (Exception e) {
			e.printStackTrace();
		}

		addressEditText = (EditText) findViewById(R.id.translateAddressEditText);
		translatedAddressTextView = (TextView) findViewById(R.id.translatedAddressTextView);
		mapView = (ObservableMapView) findViewById(R.id.translateMapView);
		mapView.setMapViewListener(this);
		mapView.getController().setZoom(16);

		// The first entry takes its name from a string resource. The rest show their country in
		// the device language, and this order fixes the positions countryPosition refers to.
		addCountry(getString(R.string.hong_kong_china), new Locale("zh", "HK"));
		addCountry(null, Locale.CHINA);
		addCountry(null, Locale.TAIWAN);
		addCountry(null, Locale.JAPAN);
		addCountry(null, Locale.KOREA);
		addCountry(null, Locale.UK);
		addCountry(null, Locale.FRANCE);
		addCountry(null, Locale.GERMANY);
		// Keeps a static index carried over from an earlier instance inside this list's bounds.
		if (countryPosition >= countries.size()) {
			countryPosition = 0;
		}
		ListView countryListView = (ListView) findViewById(R.id.countryListView);
		countryListAdapter = new CountryListAdapter(this, R.layout.country_list_item, countries,
				Locale.getDefault().getDisplayCountry());
		countryListView.setAdapter(countryListAdapter);
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				countryPosition = position;
				countryListAdapter.notifyDataSetChanged();
				// Re-runs the lookup for the current point in the newly chosen locale.
				showTranslatedAddress();
			}
		});

		try {
			// A database failure leaves an empty bookmark list instead of failing the screen.
			new DataBaseAdapter(this).open();
			bookmarks = DataBaseAdapter.getBookmarks();
		} catch (Exception e) {
			e.printStackTrace();
			bookmarks = new ArrayList<AddressInfo>();
		}
		ListView bookmarkListView = (ListView) findViewById(R.id.bookmarkListView);
		bookmarkListView.setAdapter(new BookmarkListAdapter(this, R.layout.address_translation_list_item, bookmarks));
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressInfo bookmark = bookmarks.get(position);
				addressEditText.setText(bookmark.getAddress());
				// GeoPoint takes integers, so LocationUtil converts the stored coordinates. The
				// bookmark's text also fills the search field.
				choosePoint(new GeoPoint(LocationUtil.getLatitude(bookmark.getLat()), LocationUtil.getLongitude(bookmark.getLng())));
			}
		});

		addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the keyboard's search action and a hardware Enter. event is null for IME
				// actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					searchAddress(v.getText().toString());
					return true;
				}
				return false;
			}
		});

		Location location = LocationUtil.getLocation(this);
		// Falls back to HONG_KONG when no location is available, so chosenPoint is never left
		// unset.
		choosePoint(location != null
				? new GeoPoint(LocationUtil.getLatitude(location), LocationUtil.getLongitude(location)) : HONG_KONG);
	}

	private void addCountry(String shownName, Locale locale) {
		countries.add(new CountryInfo(shownName != null ? shownName : locale.getDisplayCountry(),
				locale.getDisplayCountry(Locale.ENGLISH), locale));
	}

	private void searchAddress(String address) {
		hideSoftKeypad();
		// Blank input only hides the keyboard.
		if (address.trim().length() == 0) {
			return;
		}
		try {
			List<Address> found = new Geocoder(this).getFromLocationName(address, 1);
			if (found != null && !found.isEmpty()) {
				// Takes the single best match. No match, a null result or an exception all lead to
				// the not-found toast.
				choosePoint(new GeoPoint(LocationUtil.getLatitude(found.get(0).getLatitude()),
						LocationUtil.getLongitude(found.get(0).getLongitude())));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
	}

	private void choosePoint(GeoPoint point) {
		// chosenPoint is set first because showTranslatedAddress reads it.
		chosenPoint = point;
		mapView.getController().animateTo(point);
		mapView.invalidate();
		showTranslatedAddress();
	}

	/**
	 * The chosen point's address as the chosen country's geocoder writes it.
	 */
	private void showTranslatedAddress() {
		String text = null;
		try {
			// Microdegrees back to degrees, e.g. 22302711 / 1E6 = 22.302711.
			List<Address> found = new Geocoder(this, countries.get(countryPosition).getLocale())
					.getFromLocation(chosenPoint.getLatitudeE6() / 1E6, chosenPoint.getLongitudeE6() / 1E6, 1);
			if (found != null && !found.isEmpty()) {
				StringBuilder lines = new StringBuilder();
				// getMaxAddressLineIndex is the last index, hence <=. It is -1 when there are no
				// lines, so the loop is skipped and the not-found text shows.
				for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
					if (lines.length() > 0) {
						lines.append(", ");
					}
					lines.append(found.get(0).getAddressLine(i));
				}
				if (lines.length() > 0) {
					text = lines.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure or empty result shows the not-found string rather than leaving the previous
		// address.
		translatedAddressTextView.setText(text != null ? text : getString(R.string.translated_address_not_found));
	}

	public void hideSoftKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
	}

	@Override
	public void onPan(GeoPoint newCenter) {
		// A pan adopts the new centre without moving the map again.
		chosenPoint = newCenter;
		showTranslatedAddress();
	}

	/**
	 * Zooming keeps the current point and address.
	 */
	@Override
	public void onZoom(GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight, GeoPoint newTopLeft,
			GeoPoint newCenter, GeoPoint newBottomRight, int oldZoomLevel, int newZoomLevel) {
	}

	@Override
	public void onClick(GeoPoint clickedPoint) {
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this. No route is drawn here.
		return false;
	}
}
