package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.android.Facebook;
import com.google.android.gms.plus.PlusClient;
import com.pribenor.userapp.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import movebee.userapp.R;

public class SocialSignInTest extends AppTestBase {

	/**
	 * The accounts and Util.isLoggedViaGoogle are static, so they are cleared before each test and
	 * a test signs in only with the account it sets.
	 */
	@Before
	public void noAccounts() {
		Facebook.setAccount(null, null, null, null);
		PlusClient.setAccount(null, null, null, null);
		Util.isLoggedViaGoogle = false;
	}

	/**
	 * Each call builds a fresh LoginActivity, so noAccountFailsWithoutSignIn works with two
	 * separate activities.
	 */
	private LoginActivity tapAndAgree(int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		assertEquals(app().getString(R.string.facebook_google_login_access_your_details), dialogMessage());
		yes();
		return login;
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is run through idle before the next dialog or check is read.
		idle();
	}

	private void assertSignedUpAndHome(LoginActivity login, String with, String email, String id) throws Exception {
		waitFor("home", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		assertEquals(LauncherActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(prefs().isUserLoggedIn());
		assertEquals(with, prefs().getLoginWith());
		assertTrue(call("/Operator/index.php/webservice/UserloginChk?email=" + email + "&password=" + id).contains("SUCCESS"));
	}

	@Test
	public void facebookSignUpLogsInAndPostsOnWall() throws Exception {
		registerDevice();
		Facebook.setAccount("fb100", "Dee", "Chan", "dee@example.com");
		int posts = Facebook.getWallPosts().size();
		LoginActivity login = tapAndAgree(R.id.facebookLoginImageButt);
		assertEquals(app().getString(R.string.can_we_post_on_fb_wall), dialogMessage());
		yes();
		assertSignedUpAndHome(login, "facebook", "dee@example.com", "fb100");
		assertEquals(posts + 1, Facebook.getWallPosts().size());
	}

	@Test
	public void googleSignUpLogsInOnALaterStart() throws Exception {
		// A GCM id stored as if by an earlier run, with the registered flag reset, imitates a
		// later start; the splash must still lead to LoginActivity, started for result.
		prefs().rememberGcmRegistrationId("stored-by-an-earlier-run", "device-1");
		Util.isGCMRegisterd = false;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor("the splash to end", splash::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
		PlusClient.setAccount("g200", "Eve", "Ho", "eve@example.com");
		LoginActivity login = tapAndAgree(R.id.googleLoginImageView);
		assertSignedUpAndHome(login, "google", "eve@example.com", "g200");
		assertTrue(Util.isLoggedViaGoogle);
	}

	/** The second login form, opened by "Sign up as a new user", runs the same sign-in and opens the menu. */
	private void signUpFromLoginFragment(int button, String with, String email, String id) throws Exception {
		registerDevice();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.signUpCheckMarkButt).performClick();
		// The check mark starts LauncherActivity with the second login form, and that activity is
		// built from the started intent.
		LauncherActivity home = launcher(shadowOf(login).getNextStartedActivity());
		home.findViewById(button).performClick();
		assertEquals(app().getString(R.string.facebook_google_login_access_your_details), dialogMessage());
		yes();
		if (with.equals("facebook")) {
			assertEquals(app().getString(R.string.can_we_post_on_fb_wall), dialogMessage());
			yes();
		}
		// From this form, success shows as a fragment tagged MenuFragment rather than as a started
		// activity.
		waitFor("the menu", () -> home.getSupportFragmentManager().findFragmentByTag("MenuFragment") != null);
		assertTrue(prefs().isUserLoggedIn());
		assertEquals(with, prefs().getLoginWith());
		assertTrue(call("/Operator/index.php/webservice/UserloginChk?email=" + email + "&password=" + id).contains("SUCCESS"));
	}

	@Test
	public void facebookSignUpFromLoginFragment() throws Exception {
		Facebook.setAccount("fb300", "Gus", "Lam", "gus@example.com");
		signUpFromLoginFragment(R.id.facebookLoginImageButt, "facebook", "gus@example.com", "fb300");
	}

	@Test
	public void googleSignUpFromLoginFragment() throws Exception {
		PlusClient.setAccount("g400", "Ivy", "Yu", "ivy@example.com");
		signUpFromLoginFragment(R.id.googleLoginImageView, "google", "ivy@example.com", "g400");
	}

	@Test
	public void anotherScreensResultStartsNoGoogleSignIn() throws Exception {
		registerDevice();
		PlusClient.setAccount("g500", "Kay", "Wu", "kay@example.com");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A result for request code 100 arrives while a Google account is set; no Google user and
		// no Google login may follow from it.
		shadowOf(login).callOnActivityResult(100, Activity.RESULT_OK, null);
		idle();
		assertNull(login.googleUser);
		assertFalse(Util.isLoggedViaGoogle);
	}

	@Test
	public void noAccountFailsWithoutSignIn() throws Exception {
		registerDevice();
		LoginActivity login = tapAndAgree(R.id.facebookLoginImageButt);
		assertEquals("no account", ShadowToast.getTextOfLatestToast());
		LoginActivity google = tapAndAgree(R.id.googleLoginImageView);
		idle();
		assertFalse(google.mConnectionProgressDialog.isShowing());
		assertEquals(app().getString(R.string.unable_to_fetch_google_user), ShadowToast.getTextOfLatestToast());
		assertNull(login.googleUser);
		// The first LoginActivity must not have started anything for result, and prefs must show
		// nobody logged in.
		assertNull(shadowOf(login).peekNextStartedActivityForResult());
		assertFalse(prefs().isUserLoggedIn());
	}
}
