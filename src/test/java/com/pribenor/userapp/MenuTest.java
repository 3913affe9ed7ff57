/*
 * Drives the home screen's menu under Robolectric. Each tapped row must either start another
 * activity, show a fragment in place of the menu, or fire a share intent. After each fragment the
 * back stack is popped, so the menu is on top again for the next row. A second test checks that
 * the taxi row returns to a saved order when prefs record one in progress, and falls back to the
 * main screen when the saved screen name is unknown.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pribenor.userapp.fragments.HistoryRidesFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.fragments.MyAccountFragment;
import com.pribenor.userapp.fragments.SendBroadcastFragment;
import com.pribenor.userapp.fragments.ShareMyLocationFragment;
import com.pribenor.userapp.fragments.TaxiLocatorFragment;

import org.junit.Test;

import movebee.userapp.R;

public class MenuTest extends HomeTestBase {

	/**
	 * Waits until the activity has recorded a started intent, then consumes it so the next call
	 * sees only later starts. Peeking inside the wait keeps the wait itself from removing the
	 * intent.
	 */
	private Intent started(LauncherActivity home) {
		waitFor("a started screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Checks one fragment row and then pops it, so the menu must be on top when this is called. A
	 * failure here leaves the wrong screen showing for every later row.
	 */
	private void opens(LauncherActivity home, int row, Class<? extends Fragment> screen) {
		tapRow(home, row);
		assertEquals(screen, shown(home).getClass());
		home.getSupportFragmentManager().popBackStack();
		assertTrue(shown(home) instanceof MenuFragment);
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		locateAt(22.2976, 114.1722);
		LauncherActivity home = home();
		assertTrue(shown(home) instanceof MenuFragment);
		tapRow(home, 1);
		assertEquals(PlacesTabActivity.class.getName(), started(home).getComponent().getClassName());
		opens(home, 2, SendBroadcastFragment.class);
		tapRow(home, 3);
		assertEquals(TranslateAddressActivity.class.getName(), started(home).getComponent().getClassName());
		opens(home, 5, ShareMyLocationFragment.class);
		opens(home, 6, MyAccountFragment.class);
		tapRow(home, 7);
		Intent share = started(home);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is three strings joined by blank lines in this order, so a change to the
		// separator or the order fails the check.
		assertEquals(home.getString(R.string.i_am_using_movebee) + "\n\n" + home.getString(R.string.mobile_app_at_google_play) + "\n\n"
				+ home.getString(R.string.available_in_app_store), share.getStringExtra(Intent.EXTRA_TEXT));
		opens(home, 11, MainScreenFragment.class);
		opens(home, 12, HistoryRidesFragment.class);
	}

	@Test
	public void bookTaxiRowResumesTheOrderInProgress() {
		// Prefs are filled before home() so the screen starts with an accepted order, its plate
		// number and a saved screen name.
		prefs().setAcceptedOrderDetails("22.30", "114.17", "HK 1234", "852-61234567");
		prefs().setOrderProcessStatus(true);
		prefs().setFragmentName("TaxiLocatorFragment");
		LauncherActivity home = home();
		tapRow(home, 11);
		assertTrue(shown(home) instanceof TaxiLocatorFragment);
		assertEquals("HK 1234", ((android.widget.TextView) home.findViewById(R.id.taxiPlateIdTextView)).getText().toString());
		home.getSupportFragmentManager().popBackStack();
		// With a screen name that matches nothing, the same row must open the main screen instead.
		prefs().setFragmentName("NoSuchScreen");
		tapRow(home, 11);
		assertTrue(shown(home) instanceof MainScreenFragment);
	}
}
