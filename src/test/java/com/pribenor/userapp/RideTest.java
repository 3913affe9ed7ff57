package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.fragments.TaxiLocatorFragment;
import com.pribenor.userapp.fragments.TaxiLocatorMapFragment;
import com.pribenor.userapp.fragments.UserLocTrackerFragment;
import com.pribenor.userapp.mapchange.RoutePathOverlay;

import org.junit.Test;

import java.time.Duration;

import movebee.userapp.GCMService;
import movebee.userapp.R;

public class RideTest extends TaxiTestBase {

	private static void driverAccepts(String id) throws Exception {
		assertTrue(call("/stub/accept?order_request_id=" + id + "&taxiNumber=AB1234&mobile=85261234567&lat=22.3201&lng=114.1702")
				.contains("ACCEPTED"));
	}

	@Test
	public void pushedAcceptanceShowsDriverThenAboardAndSafeEndTheRide() throws Exception {
		String id = orderNow();
		driverAccepts(id);
		app().startService(new Intent(app(), GCMService.class).putExtra("taxi_license_plate", "AB1234")
				.putExtra("lat", "22.3201").putExtra("lng", "114.1702").putExtra("mobile", " 85261234567 "));
		runStartedServices();
		waitForScreen(TaxiLocatorFragment.class);
		assertEquals("AB1234", text(R.id.taxiPlateIdTextView));
		MapView map = ((TaxiLocatorMapFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.taxiLocatorMapFragment))
				.getHostedActivity().findViewById(R.id.mapview);
		waitFor("route to the driver", () -> map.getOverlays().stream().anyMatch(o -> o instanceof RoutePathOverlay));

		click(R.id.callDriverButt);
		Intent dial = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:85261234567", dial.getDataString());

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
		waitFor("the 20-second poll", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shown() instanceof TaxiLocatorFragment;
		});
		assertEquals("AB1234", text(R.id.taxiPlateIdTextView));
		assertEquals("22.3201", prefs().getAcceptedOrderDetails()[0]);
	}
}
