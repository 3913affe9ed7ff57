/*
 * Drives the VPN row, row 4 of the home menu, with OpenVPN's ConfigConverter and LaunchVPN and the
 * vpn service run in Robolectric. allowance writes the remaining milliseconds and today's date
 * through Util.serializeObject before home opens. connect then steps through import, launch and
 * service start. The tests read VpnStatus, the row's LED drawable, its timer text and the stored
 * allowance.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.util.Util;

import de.blinkt.openvpn.ConfigConverter;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalDate;

import movebee.userapp.R;

public class VpnTest extends HomeTestBase {

	private static View vpnRow(LauncherActivity home) {
		ListView list = shown(home).getView().findViewById(R.id.menuListView);
		// Only visible rows are children of the ListView, so the index is shifted by the first
		// visible position: with row 1 at the top, row 4 is child 3.
		return list.getChildAt(4 - list.getFirstVisiblePosition());
	}

	private static int led(LauncherActivity home) {
		// Gives the resource id the LED background was made from, which the tests compare with the
		// green and the plain LED drawables.
		return shadowOf(vpnRow(home).findViewById(R.id.vpn_status_view_id).getBackground()).getCreatedFromResId();
	}

	@Before
	public void vpnOff() {
		// VpnStatus keeps its state across tests, so each test starts at NOPROCESS.
		VpnStatus.updateStateString("NOPROCESS");
	}

	private void allowance(String remaining) {
		VpnInfo info = new VpnInfo();
		info.setRemaining_time(remaining);
		info.setPrevious_date(LocalDate.now().toString());
		Util.serializeObject(info, app());
	}

	/** Taps the VPN row and runs the import, LaunchVPN and OpenVpnService as the host would. */
	private void connect(LauncherActivity home) {
		tapRow(home, 4);
		waitFor("profile import", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult importing = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(231, importing.requestCode);
		Activity converter = Robolectric.buildActivity(ConfigConverter.class, importing.intent).setup().get();
		// The converter's result code and intent are handed back to home as the import result,
		// after which home's next activity for result is LaunchVPN.
		shadowOf(home).receiveResult(importing.intent, shadowOf(converter).getResultCode(), shadowOf(converter).getResultIntent());
		Robolectric.buildActivity(LaunchVPN.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
		Intent start;
		// Started services are read until the one carrying LaunchVPN.EXTRA_KEY, and that one is
		// run through vpn's startCommand.
		do {
			start = shadowOf(app()).getNextStartedService();
		} while (!start.hasExtra(LaunchVPN.EXTRA_KEY));
		vpn.withIntent(start).startCommand(0, 1);
		idle();
	}

	@Test
	public void vpnTurnsOnCountsDownAndTurnsOff() {
		allowance("1800000");
		LauncherActivity home = home();
		connect(home);
		assertEquals("CONNECTED", VpnStatus.getLastState());
		assertEquals(R.drawable.vpn_led_grn_sm, led(home));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long left = Long.parseLong(Util.deSerializeObject(app()).getRemaining_time());
		assertTrue(left < 1800000);
		// After three seconds, for example, left = 1797000 gives 1797000 / 60000 % 60 = 29 and
		// 1797 % 60 = 57, so the timer shows "29:57".
		assertEquals(String.format("%02d:%02d", left / 60000 % 60, left / 1000 % 60),
				((TextView) vpnRow(home).findViewById(R.id.vpn_timer)).getText().toString());
		tapRow(home, 4);
		assertEquals("NOPROCESS", VpnStatus.getLastState());
		assertNull(vpn.get().getManagement());
		assertEquals(R.drawable.vpn_led_sm, led(home));
	}

	@Test
	public void usedUpAllowanceEndsTheVpnAndRefusesIt() {
		// 2000 ms runs out within the three seconds below, so the VPN stops by itself. The stored
		// allowance becomes 0, and a new tap shows the time-limit dialog without starting the
		// import.
		allowance("2000");
		LauncherActivity home = home();
		connect(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("NOPROCESS", VpnStatus.getLastState());
		assertEquals("0", Util.deSerializeObject(app()).getRemaining_time());
		tapRow(home, 4);
		waitFor("time limit dialog", () -> home.getString(R.string.vpn_time_message).equals(dialogMessage()));
		assertNull(shadowOf(home).peekNextStartedActivityForResult());
	}

	@Test
	public void newDayOnTheServerGivesTheAllowanceAgain() {
		VpnInfo info = new VpnInfo();
		info.setRemaining_time("0");
		// Yesterday's date with nothing left: opening home must take the date from the server and
		// restore 1800000 ms, which is 30 minutes.
		info.setPrevious_date(LocalDate.now().minusDays(1).toString());
		Util.serializeObject(info, app());
		home();
		waitFor("the server's date", () -> LocalDate.now().toString().equals(Util.deSerializeObject(app()).getPrevious_date()));
		assertEquals("1800000", Util.deSerializeObject(app()).getRemaining_time());
	}
}
