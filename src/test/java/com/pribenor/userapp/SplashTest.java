/*
 * Starts SplashScreenActivity with a given intent, lets it finish and checks which activity it
 * opened and what it stored in prefs.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

	private Intent splashOpens(Intent start) {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
		waitFor("the splash to end", splash::isFinishing);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void newInstallOpensLoginAndKeepsWatchLinkToken() {
		// A watch link on a new install: login opens, and the token abc, the VIEW action and the
		// receive flag are all stored in prefs.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dev.watchme.example/Operator/watch_me.php?token=abc"));
		assertEquals(LoginActivity.class.getName(), splashOpens(link).getComponent().getClassName());
		assertEquals("abc", prefs().getTokenForWatcher());
		assertEquals(Intent.ACTION_VIEW, prefs().getAction());
		assertTrue(prefs().isUserReceiveLocation());
	}

	@Test
	public void loggedInOpensHome() throws Exception {
		logIn("splash@example.com", "secret1");
		Intent next = splashOpens(new Intent(Intent.ACTION_MAIN));
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		// An ordinary start stores no watcher token, which reads back as an empty string.
		assertEquals("", prefs().getTokenForWatcher());
	}
}
