/*
 * Checks both ways a session ends. Logout from menu row 8 tells the server, clears the login and
 * cancels a location alarm even when the app's static handles to it are gone. A login ended on the
 * server makes the next menu tap, row 7, send the user to LoginActivity with a flag that brings up
 * the signed-in-elsewhere dialog. This tapRow differs from HomeTestBase's: it waits for the
 * activity to finish and returns the LoginActivity intent it started.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.fragments.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import movebee.userapp.R;

public class LogoutTest extends AppTestBase {

	/**
	 * Asks the server whether a uid is still logged in; the reply holds VALID_USER or
	 * INVALID_USER.
	 */
	private static final String STATUS = "/Operator/index.php/webservice/userLoginStatus?uid=";

	/** Taps a menu row (list position; the header is 0) and returns the screen the app goes to. */
	private static Intent tapRow(LauncherActivity home, int position) {
		ListView list = home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.menuListView);
		// The row view comes from the adapter, so no layout pass is needed; the position is passed
		// as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The home activity finishes when it moves to the login screen, which ends the wait.
		waitFor("the login screen", home::isFinishing);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void logoutFromMenuEndsSession() throws Exception {
		String uid = logIn("lou@example.com", "secret1");
		// a watch alarm set before the process restarted: the flag is stored, the statics are gone
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Sets an alarm for the location-update broadcast with this request code, as an earlier
		// process would have; AlarmManager cancels only a matching PendingIntent.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 15000L, PendingIntent.getBroadcast(app(), 12345,
				new Intent("com.pribenor.userapp.UPDATE_LOCATION_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT));
		prefs().setWatchUserLocationAlarmStatus(true);
		// With these statics null, the only traces of the alarm are the stored flag and the
		// AlarmManager entry.
		CommonBaseFragment.updateLocationAlarmManager = null;
		CommonBaseFragment.updateLocationPendingIntent = null;
		LauncherActivity home = launcher(new Intent(app(), LauncherActivity.class));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuFragment);
		// The quotes matter: INVALID_USER also contains VALID_USER.
		assertTrue(call(STATUS + uid).contains("\"VALID_USER\""));
		Intent next = tapRow(home, 8);
		// A logout the user chose carries no invalid_user_logout extra.
		assertNull(next.getStringExtra("invalid_user_logout"));
		assertFalse(prefs().isUserLoggedIn());
		// The server was told, since the status now reads INVALID_USER.
		assertTrue(call(STATUS + uid).contains("INVALID_USER"));
		// No alarm may be left scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void loginEndedOnServerForcesLogout() throws Exception {
		String uid = logIn("max@example.com", "secret1");
		LauncherActivity home = launcher(new Intent(app(), LauncherActivity.class));
		// Ends the login on the server only; the app's prefs are untouched at this point.
		call("/Operator/index.php/webservice/logOutUser?uid=" + uid);
		Intent next = tapRow(home, 7);
		assertEquals("invalid_user_logout", next.getStringExtra("invalid_user_logout"));
		assertFalse(prefs().isUserLoggedIn());
		// Starting LoginActivity with that intent shows the signed-in-on-another-device dialog.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		assertEquals(app().getString(R.string.signin_other_device), dialogMessage());
	}
}
