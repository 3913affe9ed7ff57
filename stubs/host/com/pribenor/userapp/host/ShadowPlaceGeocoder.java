// Stands in for the device's geocoding service (not app code): a point is named after the nearest place of the stub server's
// place list, all in Hong Kong, with the country in the geocoder's own language; a name finds the place it contains.
package com.pribenor.userapp.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

	private static final Locale HONG_KONG = new Locale("", "HK");

	@RealObject
	private Geocoder real;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		Locale locale = ReflectionHelpers.getField(real, "mLocale");
		StubServer.Place place = StubServer.nearest(lat, lng);
		Address address = new Address(locale);
		address.setAddressLine(0, place.title().split(",")[0]);
		address.setAddressLine(1, "Hong Kong");
		address.setAddressLine(2, HONG_KONG.getDisplayCountry(locale));
		address.setCountryCode(HONG_KONG.getCountry());
		address.setLatitude(lat);
		address.setLongitude(lng);
		return List.of(address);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		double[] at = StubServer.point(name);
		return at == null ? List.of() : getFromLocation(at[0], at[1], max);
	}
}
