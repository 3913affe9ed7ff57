/*
 * Checks the My Rides screen, opened from menu row 12, in three cases: a ride that ran its course
 * on the stub server is listed, no rides gives a no-record toast, and an unreachable server gives
 * a server-not-contacted toast. The first test makes the ride entirely through direct server calls
 * before the home screen opens, so the list can only come from the server.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import movebee.userapp.R;

public class HistoryTest extends HomeTestBase {

	/**
	 * Reads the text of a TextView inside a list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void endedRideIsListedInMyRides() throws Exception {
		String user = "uid=" + uid + "&token=" + token;
		// Asks for a price quote on the route and takes the service_fee_id of its first option,
		// which the order is then placed with.
		String quote = JsonParser.parseString(call(RIDE + "get_dynamic_pricing_modification_modification?" + user
				+ "&pickup_title_lat=22.2976&pickup_title_long=114.1722&dest_title_lat=22.2803&dest_title_long=114.1838"
				+ "&pickuplocation=Tsim+Sha+Tsui&destination_address=Causeway+Bay")).getAsJsonArray().get(0).getAsJsonObject()
				.get("service_fee_id").getAsString();
		String order = JsonParser.parseString(call(RIDE + "place_Order_Request?" + user + "&sf_id=" + quote)).getAsJsonObject()
				.get("order_request_id").getAsString();
		// The /stub/ path acts as the driver side, accepting the order with a taxi number and
		// driver mobile.
		call("/stub/accept?order_request_id=" + order + "&taxiNumber=HK1234&mobile=852-61234567");
		call(RIDE + "userAboard?uid=" + uid + "&order_id=" + order);
		// Boarding then resetting ends the ride, which is what lets it appear in the history.
		call(RIDE + "resetUserAppSafely?uid=" + uid + "&order_id=" + order + "&taxi_number=HK1234");
		LauncherActivity home = home();
		tapRow(home, 12);
		ListView rides = home.findViewById(R.id.historyRideListView);
		waitFor("my rides", () -> rides.getAdapter() != null);
		assertEquals(1, rides.getAdapter().getCount());
		// Builds the first row straight from the adapter, as the ListView need not have laid out
		// its children yet.
		View row = rides.getAdapter().getView(0, null, rides);
		assertEquals("Tsim Sha Tsui", text(row, R.id.pickUptextView));
		assertEquals("Causeway Bay", text(row, R.id.destinationTextView));
		// The ride was made in this test, so its date is today's in the yyyy/MM/dd form the row
		// shows.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(row, R.id.dateTextView));
	}

	@Test
	public void noRidesSaysNoRecordFound() {
		LauncherActivity home = home();
		tapRow(home, 12);
		waitFor("no record toast", () -> home.getString(R.string.no_record_found).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedCallSaysServerNotContacted() {
		LauncherActivity home = home();
		// Nothing answers on port 1; the finally restores the stub server's address for later
		// tests even if the wait fails.
		System.setProperty("webservice.host", "http://127.0.0.1:1");
		try {
			tapRow(home, 12);
			waitFor("no server toast", () -> home.getString(R.string.server_not_contacted).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("webservice.host", "http://127.0.0.1:" + server.port());
		}
	}
}
