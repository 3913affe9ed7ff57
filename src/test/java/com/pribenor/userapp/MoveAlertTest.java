/*
 * Covers the move-car alert both ways against a stub server: sending one from the broadcast
 * screen, and receiving one as a push that plays a sound, shows trust counts and leads to a
 * rating. Server state is read back through the stub's state endpoint, whose JSON holds arrays of
 * alerts and ratings. Each check looks at the newest entry of those arrays.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenor.userapp.fragments.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import movebee.userapp.GCMService;
import movebee.userapp.R;

public class MoveAlertTest extends HomeTestBase {

	/**
	 * Fetches the stub's state afresh on every call and returns the named array. Nothing is
	 * cached, so polling this sees new entries as they arrive.
	 */
	private static JsonArray stored(String what) throws Exception {
		return JsonParser.parseString(call("/stub/state")).getAsJsonObject().getAsJsonArray(what);
	}

	/**
	 * The newest entry is the last array element. An empty array makes get(-1) throw, which is why
	 * the rating wait checks the size first.
	 */
	private static JsonObject last(JsonArray list) {
		return list.get(list.size() - 1).getAsJsonObject();
	}

	@Test
	public void moveCarAlertIsSent() throws Exception {
		locateAt(22.2976, 114.1722);
		LauncherActivity home = home();
		tapRow(home, 2);
		assertEquals("Tsim Sha Tsui Hong Kong", ((TextView) home.findViewById(R.id.broadCastLocationTextView)).getText().toString());
		assertEquals("Hong Kong SAR China", ((TextView) home.findViewById(R.id.broadcastCountryName)).getText().toString());
		home.findViewById(R.id.sendButt).performClick();
		// Sending completes asynchronously, so the test waits for the success dialog before
		// reading the server.
		waitFor("alert sent", () -> home.getString(R.string.alert_send_successfully).equals(dialogMessage()));
		JsonObject alert = last(stored("alerts"));
		assertEquals(uid, alert.get("uid").getAsString());
		// Coordinates come back as JSON doubles and are compared within 1e-6.
		assertEquals(22.2976, alert.get("latitude").getAsDouble(), 1e-6);
		assertEquals(114.1722, alert.get("longitude").getAsDouble(), 1e-6);
		assertEquals(MenuFragment.class, shown(home).getClass());
	}

	@Test
	public void whistlePushIsShownAndRated() throws Exception {
		// The alert is created directly on the server so that a real broadcast id exists for the
		// push to refer to.
		String id = JsonParser.parseString(call(RIDE + "moveCarAlert?uid=" + uid + "&latitude=22.28&longitude=114.15&device_token=t"))
				.getAsJsonObject().get("broadcast_id").getAsString();
		// Registers the horn sound with the shadow media player as 800 ms long, so the player can
		// prepare it when the alert plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.bike_horn),
				new ShadowMediaPlayer.MediaInfo(800, 0));
		// Push extras arrive as strings. A trust of 3 and an untrust of 1 must show as "+ 3" and
		// "- 1".
		app().startService(new Intent(app(), GCMService.class).putExtra("broadcast_id", id).putExtra("lat", "22.28")
				.putExtra("lng", "114.15").putExtra("trust", "3").putExtra("untrust", "1"));
		runStartedServices();
		waitFor("whistle alert", () -> shadowOf(app()).peekNextStartedActivity() != null);
		WhistleAlertActivity alert = Robolectric.buildActivity(WhistleAlertActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		assertEquals("+ 3", ((TextView) alert.findViewById(R.id.positiveCounter)).getText().toString());
		assertEquals("- 1", ((TextView) alert.findViewById(R.id.negativeCounter)).getText().toString());
		alert.findViewById(R.id.sendButt).performClick();
		Intent rateIntent = shadowOf(alert).getNextStartedActivity();
		assertEquals(RateAlertActivity.class.getName(), rateIntent.getComponent().getClassName());
		RateAlertActivity rate = Robolectric.buildActivity(RateAlertActivity.class, rateIntent).setup().get();
		rate.findViewById(R.id.goodRatingButt).performClick();
		// The state call can throw, which this lambda cannot pass on, so the exception is rethrown
		// as an assertion failure.
		waitFor("rating stored", () -> {
			try {
				return stored("ratings").size() > 0 && last(stored("ratings")).get("broadcast_id").getAsString().equals(id);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// A good rating is stored as rate "1". The alert's trust on the server is then 1,
		// regardless of the 3 sent in the push extras.
		assertEquals("1", last(stored("ratings")).get("rate").getAsString());
		assertEquals(1, last(stored("alerts")).get("trust").getAsInt());
	}
}
