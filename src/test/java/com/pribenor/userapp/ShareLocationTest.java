/*
 * Checks sharing of the rider's location against the server. The first test shares from the home
 * screen's menu row 5 and checks three things: the ACTION_SEND text, the token kept in prefs and
 * what the watcher endpoint reports. The second test registers another user, starts sharing for
 * them through server calls and opens the app as that user's watcher. Both tests read the server
 * through watch, which asks get_shared_location_for_watcher about a token.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenor.userapp.fragments.ShareMyLocationFragment;
import com.pribenor.userapp.fragments.TaxiLocatorMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import movebee.userapp.R;

public class ShareLocationTest extends HomeTestBase {

	/**
	 * Turns any failure of the call or of the JSON parse into an AssertionError, which is
	 * unchecked, so watch needs no throws clause and can sit inside the condition given to
	 * waitFor.
	 */
	private static JsonObject watch(String token) {
		try {
			return JsonParser.parseString(call(RIDE + "get_shared_location_for_watcher?token=" + token)).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void locationIsSharedWithTheWatchLink() throws Exception {
		locateAt(22.2976, 114.1722);
		LauncherActivity home = home();
		tapRow(home, 5);
		home.findViewById(R.id.shareLocationImageButton).performClick();
		// peekNextStartedActivity leaves the intent in place, so the next line still receives it.
		waitFor("share text", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent share = shadowOf(home).getNextStartedActivity();
		String token = prefs().getCurrentTokenForShareLocation();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The link must carry the token kept in prefs and end its line of the text.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/watch_me.php?token=" + token + "\n"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" for Android or for iPhone."));
		assertTrue(prefs().isUserSharingLocation());
		assertEquals("1", watch(token).get("token_status").getAsString());
		assertEquals("the sharer's position from the start", 22.2976, watch(token).get("latitude").getAsDouble(), 1e-9);
		// Leaving the share screen and then moving must still update the latitude the server
		// reports.
		home.getSupportFragmentManager().popBackStack();
		idle();
		locateAt(22.2819, 114.1582);
		waitFor("sharer's position on the server", () -> watch(token).get("latitude").getAsDouble() == 22.2819);
	}

	@Test
	public void watcherSeesTheSharerUntilSharingStops() throws Exception {
		// Mobile and email are built from System.nanoTime, so repeated runs are unlikely to reuse
		// an already registered user.
		String sharer = JsonParser.parseString(call(RIDE + "userRegSuccess?firstname=Bo&lastname=Chan&mobile=852-6" + System.nanoTime() % 9999999
				+ "&email=bo" + System.nanoTime() + "@example.com&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A"))
				.getAsJsonObject().get("uid").getAsString();
		String token = "watch" + sharer;
		call(RIDE + "start_sharing_location_for_watcher?uid=" + sharer + "&token=" + token);
		call(RIDE + "updateUserLocation?uid=" + sharer + "&latitude=22.2803&longitude=114.1838");
		locateAt(22.2976, 114.1722);
		prefs().saveTokenForWatcher(token, Intent.ACTION_VIEW);
		prefs().setLocationReceiveStatus(true);
		LauncherActivity home = home();
		waitFor("watch screen", () -> shown(home) instanceof ShareMyLocationFragment);
		MapView map = ((TaxiLocatorMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.userLocatorMapFragment))
				.getHostedActivity().findViewById(R.id.mapview);
		// E6 values of the sharer's point: 22.2803 × 1e6 = 22280300 and 114.1838 × 1e6 =
		// 114183800.
		waitFor("sharer on the map", () -> map.getMapCenter().getLatitudeE6() == 22280300 && map.getMapCenter().getLongitudeE6() == 114183800);
		call(RIDE + "stop_sharing_location_for_watcher?uid=" + sharer + "&token=" + token);
		// With sharing stopped on the server and no GPS fix known, the app's update broadcast must
		// lead the watcher to the other_party_stop_sharing toast.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		home.sendBroadcast(new Intent("com.pribenor.userapp.UPDATE_LOCATION_ACTION"));
		waitFor("stopped toast", () -> home.getString(R.string.other_party_stop_sharing).equals(ShadowToast.getTextOfLatestToast()));
	}
}
