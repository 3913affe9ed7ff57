/*
 * Sets up a logged-in rider with a GPS fix at the MONG_KOK point and an open LauncherActivity. It
 * offers helpers that act on views by id and wait for the fragment in R.id.container. The booking
 * helpers build on each other in the app's order: openBooking, then bookFare, bookingOptions and
 * orderNow. Each runs the previous one and taps redButton to move on, so a test can start at
 * whatever screen it needs.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pribenor.userapp.fragments.AddValueFragmentNew;
import com.pribenor.userapp.fragments.BookNowFragment;
import com.pribenor.userapp.fragments.CountDownTimerFragmentNew;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MapFragment;
import com.pribenor.userapp.util.Util;

import org.junit.Before;

import movebee.userapp.R;

/** A logged-in rider standing in Mong Kok, with the app's screens and map driven by touch. */
public abstract class TaxiTestBase extends AppTestBase {

	/** The host's geocoder names a point after the nearest known place. */
	protected static final String MONG_KOK = "Mong Kok, Hong Kong, Hong Kong SAR China";
	protected static final String CENTRAL = "Central, Hong Kong, Hong Kong SAR China";

	private static int riders;
	protected LauncherActivity launcher;

	@Before
	public void riderInMongKok() throws Exception {
		// These static fields can keep values from an earlier test in the same process, so they
		// are reset before anything else.
		MainScreenFragment.mainScreenFragment = null;
		Util.isDealSelected = false;
		Util.setSelectedDeal(null);
		Util.IS_FROM_TAXI_LOCATOR_FRAGMENT = false;
		Util.IS_ORDER_RECEIVE_IN_BACKGROUND = false;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.3193);
		here.setLongitude(114.1694);
		here.setTime(System.currentTimeMillis());
		// The fix is set as the application LocationManager's last GPS location before login and
		// before the launcher is built.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		logIn("rider" + (++riders) + "@example.com", "secret1");
		launcher = launcher(new Intent(app(), LauncherActivity.class));
	}

	protected Fragment shown() {
		return launcher.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected void waitForScreen(Class<? extends Fragment> screen) {
		// shown() is null until a fragment sits in the container; isInstance is then false, so the
		// condition holds only once the wanted screen is there.
		waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()));
	}

	/**
	 * The result type comes from the caller's variable, so a view of another type fails with
	 * ClassCastException at that assignment.
	 */
	protected <T extends View> T view(int id) {
		return launcher.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	protected static void clickRow(ListView list, int position) {
		// The adapter makes the row view, so the row need not be on screen, and the position also
		// serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The map inside the screen's map fragment (its own window, so outside findViewById). */
	protected MapView map() {
		return ((MapFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.myMapFragment)).getHostedActivity()
				.findViewById(R.id.theMap);
	}

	/** Opens the booking screen from the menu's "book a taxi" row; the rider's position is looked up as the pickup. */
	protected MainScreenFragment openBooking() {
		clickRow(view(R.id.menuListView), 11);
		waitForScreen(MainScreenFragment.class);
		waitFor("pickup at the rider", () -> text(R.id.startLocationTextView).equals(MONG_KOK));
		return (MainScreenFragment) shown();
	}

	/** Drags the map by (dx, dy) pixels; the new centre is looked up. */
	protected void pan(int dx, int dy) {
		View map = map();
		long t = SystemClock.uptimeMillis();
		// The drag goes down at (200, 200), makes four moves of a quarter of the way each, and
		// goes up at the end 50 ms later; for dx = -80, x runs 180, 160, 140, 120.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i <= 4; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200 + dx * i / 4f, 200 + dy * i / 4f, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
	}

	/** Drags the map until the point is at its centre. */
	protected void panTo(double lat, double lng) {
		MapView map = map();
		// The point is turned into E6 units (22.2819 becomes 22281900) and then into screen
		// pixels. Dragging by centre minus that pixel brings the point to the centre: for example,
		// width 400 and x 260 give dx = -60.
		Point at = map.getProjection().toPixels(new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6)), null);
		pan(map.getWidth() / 2 - at.x, map.getHeight() / 2 - at.y);
	}

	/** Books from the rider's position in Mong Kok to the point panned to in Central, then opens the fare screen. */
	protected BookNowFragment bookFare() {
		MainScreenFragment main = openBooking();
		click(R.id.destButtContainer);
		panTo(22.2819, 114.1582);
		waitFor("destination", () -> text(R.id.destLocationTextView).equals(CENTRAL));
		click(R.id.redButton);
		waitForScreen(BookNowFragment.class);
		// By now the booking screen must have filled slot 1 of selectedAddressInfo.
		assertTrue(main.selectedAddressInfo[1] != null);
		return (BookNowFragment) shown();
	}

	/** Books Mong Kok to Central and opens the booking options once the dynamic pricing is in. */
	protected AddValueFragmentNew bookingOptions() {
		bookFare();
		click(R.id.redButton);
		waitForScreen(AddValueFragmentNew.class);
		// The options screen may show before the pricing arrives, so getTaxiResponse is waited for
		// separately.
		waitFor("dynamic pricing", () -> launcher.getTaxiResponse() != null);
		return (AddValueFragmentNew) shown();
	}

	/** Places an order for now (pickup in 5 minutes) and returns its id once the countdown shows. */
	protected String orderNow() {
		bookingOptions();
		click(R.id.redButton);
		waitForScreen(CountDownTimerFragmentNew.class);
		return prefs().getOrderRequestId();
	}
}
