/*
 * Checks push messaging. The splash screen registers for pushes, after which the server must hold
 * the device token and id and the splash must close itself. A general push message opens a screen
 * that shows its text and closes on its button. runStartedServices runs the services that were
 * started.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import movebee.userapp.GCMService;
import movebee.userapp.R;

public class PushTest extends AppTestBase {

	@Test
	public void splashRegistersDeviceAndSendsItsToken() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		runStartedServices();
		waitFor("push registration", () -> !prefs().getGcmRegistrationId().isEmpty());
		// This is the start of the device's JSON object as the server stores it, token then device
		// id. The closing brace is left off so that further fields may follow.
		String device = "{\"device_token\":\"" + prefs().getGcmRegistrationId() + "\",\"deviceId\":\"" + prefs().getDeviceId() + "\"";
		// call can throw, so failures are rethrown as AssertionError inside the lambda.
		waitFor("the device on the server", () -> {
			try {
				return call("/stub/state").contains(device);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor("the splash to end", splash::isFinishing);
	}

	@Test
	public void generalMessageIsShown() throws Exception {
		// A push carrying only a message extra must open the general message screen.
		app().startService(new Intent(app(), GCMService.class).putExtra("message", "Nathan Road is closed tonight"));
		runStartedServices();
		waitFor("the message screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShowReceivedNotificationActivity.class.getName(), shown.getComponent().getClassName());
		ShowReceivedNotificationActivity screen = Robolectric.buildActivity(ShowReceivedNotificationActivity.class, shown).setup().get();
		assertEquals("Nathan Road is closed tonight", ((TextView) screen.findViewById(R.id.receivedMessageTextView)).getText().toString());
		screen.findViewById(R.id.close_popup_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
