/*
 * Follows a taxi ride after an order: a driver accepting on the stub server, the acceptance
 * arriving by push or by the status poll, the driver screen with its route and call button,
 * boarding, and ending the ride. It also checks that driver polling stops while the activity is
 * paused. A further test checks that an acceptance after a paused and resumed countdown adds just
 * one screen.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pribenor.userapp.fragments.CountDownTimerFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.fragments.TaxiLocatorFragment;
import com.pribenor.userapp.fragments.TaxiLocatorMapFragment;
import com.pribenor.userapp.fragments.UserLocTrackerFragment;
import com.pribenor.userapp.mapchange.RoutePathOverlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import movebee.userapp.GCMService;
import movebee.userapp.R;

public class RideTest extends TaxiTestBase {

	/**
	 * Has the stub mark the order accepted with a plate, phone and driver position. The push below
	 * sends the same values, so both routes agree.
	 */
	private static void driverAccepts(String id) throws Exception {
		assertTrue(call("/stub/accept?order_request_id=" + id + "&taxiNumber=AB1234&mobile=85261234567&lat=22.3201&lng=114.1702")
				.contains("ACCEPTED"));
	}

	/**
	 * The mobile extra has spaces around it; the dial intent must show the number trimmed.
	 */
	private void pushAcceptance() throws Exception {
		app().startService(new Intent(app(), GCMService.class).putExtra("taxi_license_plate", "AB1234")
				.putExtra("lat", "22.3201").putExtra("lng", "114.1702").putExtra("mobile", " 85261234567 "));
		runStartedServices();
		waitForScreen(TaxiLocatorFragment.class);
	}

	/**
	 * The map lives in an activity hosted by the fragment. A route overlay appearing means the
	 * route to the driver has been drawn.
	 */
	private MapView driverMap() {
		MapView map = ((TaxiLocatorMapFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.taxiLocatorMapFragment))
				.getHostedActivity().findViewById(R.id.mapview);
		waitFor("route to the driver", () -> map.getOverlays().stream().anyMatch(o -> o instanceof RoutePathOverlay));
		return map;
	}

	@Test
	public void pushedAcceptanceShowsDriverThenAboardAndSafeEndTheRide() throws Exception {
		String id = orderNow();
		driverAccepts(id);
		pushAcceptance();
		assertEquals("AB1234", text(R.id.taxiPlateIdTextView));
		driverMap();

		click(R.id.callDriverButt);
		Intent dial = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:85261234567", dial.getDataString());

		// The first tap reports the rider aboard and opens the tracker. The second ends the ride,
		// clears the order id and the driver engagement, and adds the ride to the history list.
		click(R.id.redButton);
		waitForScreen(UserLocTrackerFragment.class);
		assertTrue(call("/Operator/index.php/webservice/get_order_status?order_request_id=" + id + "&token=" + prefs().getToken())
				.contains("\"status\":\"ABOARD\""));
		click(R.id.redButton);
		waitForScreen(MenuFragment.class);
		assertEquals("", prefs().getOrderRequestId());
		assertFalse(prefs().isUserEngagedWithDriver());
		String rides = call("/Operator/index.php/webservice/get_myrides?uid=" + prefs().getUid() + "&token=" + prefs().getToken());
		assertTrue(rides, rides.contains("\"requestID\":\"" + id + "\""));
	}

	@Test
	public void statusPollFindsTheAcceptedOrder() throws Exception {
		String id = orderNow();
		driverAccepts(id);
		// Each pass advances the main clock by one second, so the 20-second poll runs within the
		// wait and finds the order accepted.
		waitFor("the 20-second poll", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shown() instanceof TaxiLocatorFragment;
		});
		assertEquals("AB1234", text(R.id.taxiPlateIdTextView));
		// The first saved acceptance field is the driver latitude given to the stub.
		assertEquals("22.3201", prefs().getAcceptedOrderDetails()[0]);
	}

	@Test
	public void driverPollingStopsWhilePausedAndStartsAgainOnResume() throws Exception {
		driverAccepts(orderNow());
		pushAcceptance();
		MapView map = driverMap();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(launcher);
		// Copies the overlays while paused, then advances 11 seconds on the clock and lets a
		// further real second pass, so any request that did start would have answered.
		List<Overlay> paused = new ArrayList<>(map.getOverlays());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		long answered = System.currentTimeMillis() + 1000;
		waitFor("a poll's answer", () -> System.currentTimeMillis() > answered);
		// Unchanged overlays show that no poll redrew the map while paused. After resuming,
		// advancing the clock must change them.
		assertEquals("no poll redraws the map while paused", paused, map.getOverlays());
		host.callActivityOnResume(launcher);
		waitFor("the poll after resuming", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !paused.equals(map.getOverlays());
		});
	}

	@Test
	public void acceptanceAfterTheCountdownPausedAndResumedOpensTheDriverOnce() throws Exception {
		// Shows the countdown directly, then pauses and resumes it. The push must then add exactly
		// one back-stack entry, not a second driver screen.
		launcher.changeFragment(R.id.container, new CountDownTimerFragment(), "CountDownTimerFragment");
		idle();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(launcher);
		host.callActivityOnResume(launcher);
		idle();
		int entries = launcher.getSupportFragmentManager().getBackStackEntryCount();
		pushAcceptance();
		idle();
		assertEquals(entries + 1, launcher.getSupportFragmentManager().getBackStackEntryCount());
	}
}
