/*
 * Base for tests that start on the home screen: before each test it resets static state the app
 * keeps between runs, registers a fresh account and logs it in with remember-me on. Subclasses
 * then open LauncherActivity with home, read the shown fragment with shown and navigate by menu
 * position with tapRow; locateAt puts the device at a position.
 */
package com.pribenor.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.util.Util;

import org.junit.Before;

import movebee.userapp.R;

/** A user logged in on the server and in the app's prefs, and the home screen (LauncherActivity with the menu) as the host runs it. */
public abstract class HomeTestBase extends AppTestBase {

	/**
	 * Path prefix of the ride web service; a method name and query are appended to it.
	 */
	protected static final String RIDE = "/Operator/index.php/webservice/";
	/**
	 * With the nanoTime part it keeps each email unique, since the stub server is shared by every
	 * test in the JVM.
	 */
	private static int users;
	protected String uid, token, email;

	@Before
	public void loggedIn() throws Exception {
		// These statics outlive a test in the same JVM, so they are reset to keep one test's
		// screens and country list out of the next.
		Util.countryList = null;
		MenuFragment.menuFragment = null;
		MainScreenFragment.mainScreenFragment = null;
		email = "user" + (++users) + "x" + System.nanoTime() % 100000 + "@example.com";
		uid = logIn(email, "secret1");
		token = prefs().getToken();
		// Remember-me on, so the app keeps the password in the last-login pair.
		prefs().rememberUserIdPassword(email, "secret1", true);
	}

	/** Puts the device at a position, as the location providers would report it. */
	protected void locateAt(double lat, double lng) {
		// Location permissions are granted first so the app's location requests are allowed.
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lng);
		at.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(at);
	}

	protected LauncherActivity home() {
		return launcher(new Intent(app(), LauncherActivity.class));
	}

	protected static Fragment shown(LauncherActivity home) {
		// Runs pending fragment transactions first, so the fragment found is the one now shown.
		idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps a menu row (list position; the header is 0). */
	protected static void tapRow(LauncherActivity home, int position) {
		ListView list = shown(home).getView().findViewById(R.id.menuListView);
		// Scrolls the row into view, then measures and lays out the window again so the list
		// creates that row's child view for getChildAt below.
		list.setSelection(position);
		View decor = home.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// The child index is the position minus the first visible position, as the list only holds
		// views for visible rows.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}
}
