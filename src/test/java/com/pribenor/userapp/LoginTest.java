/*
 * Drives LoginActivity against the stub server: a login with remember-me opens LauncherActivity, a
 * login without it keeps no password, bad input or credentials each bring their own dialog, and
 * forgot password asks for confirmation before sending. Most tests register the device for push
 * first and create the account with a direct server call. They then fill the form through loginAs,
 * press the red button and wait on the next started activity, the dialog text or the latest toast.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.pribenor.userapp.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import movebee.userapp.R;

public class LoginTest extends AppTestBase {

	/**
	 * Builds and sets up a fresh LoginActivity with both fields filled; nothing is pressed yet.
	 */
	private LoginActivity loginAs(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEmailEditText)).setText(email);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		return login;
	}

	@Test
	public void emailLoginWithRememberMeOpensHome() throws Exception {
		registerDevice();
		call("/Operator/index.php/webservice/userRegSuccess?firstname=Ann&lastname=Lee&mobile=852-91234567&email=ann@example.com&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A");
		LoginActivity login = loginAs("ann@example.com", "secret1");
		// Turns remember-me on, so the password is later found in the last-login pair.
		login.findViewById(R.id.rememberCheckMarkButt).performClick();
		login.findViewById(R.id.redButton).performClick();
		// LauncherActivity is started for a result; peek leaves the intent queued for the get call
		// below.
		waitFor("home", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs().isUserLoggedIn());
		assertTrue(prefs().getUid().length() > 0);
		assertEquals("secret1", prefs().getLastLoginId()[1]);
	}

	@Test
	public void loginFormWithoutRememberKeepsNoPassword() throws Exception {
		registerDevice();
		call("/Operator/index.php/webservice/userRegSuccess?firstname=Dan&lastname=Ko&mobile=852-91234570&email=dan@example.com&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A");
		// Set before the activity is built, so its setup reads the false value.
		Util.isSplashActivityCall = false;
		// Stores an id and password as an earlier login would; the home login form must show the
		// id but not the password.
		prefs().setLastLoginId("dan@example.com", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.signUpCheckMarkButt).performClick();
		// The sign-up check mark starts an activity, and launcher opens that intent so the login
		// form on LauncherActivity can be checked.
		LauncherActivity home = launcher(shadowOf(login).getNextStartedActivity());
		EditText password = home.findViewById(R.id.passwordEditText);
		assertEquals("dan@example.com", ((EditText) home.findViewById(R.id.phoneEmailEditText)).getText().toString());
		assertEquals("", password.getText().toString());
		password.setText("secret1");
		home.findViewById(R.id.redButton).performClick();
		// A login on this form ends with the MenuFragment added under its tag.
		waitFor("the menu", () -> home.getSupportFragmentManager().findFragmentByTag("MenuFragment") != null);
		assertTrue(prefs().isUserLoggedIn());
		// Without remember-me the password in the last-login pair is cleared, though one was
		// stored before.
		assertEquals("", prefs().getLastLoginId()[1]);
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		registerDevice();
		call("/Operator/index.php/webservice/userRegSuccess?firstname=Bo&lastname=Li&mobile=852-91234568&email=bo@example.com&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A");
		// Each row is email, password and expected dialog message: empty email, empty password,
		// wrong password, and an unregistered email, which gets the format message.
		String[][] cases = {{"", "secret1", app().getString(R.string.email_validation_message)},
				{"bo@example.com", "", app().getString(R.string.password_validation_message)},
				{"bo@example.com", "wrong1", app().getString(R.string.login_error_message)},
				{"nobody@example.com", "secret1", app().getString(R.string.email_mobile_format_message)}};
		for (String[] c : cases) {
			LoginActivity login = loginAs(c[0], c[1]);
			login.findViewById(R.id.redButton).performClick();
			// Each case waits for its own message, then checks that no activity was started.
			waitFor(c[2], () -> c[2].equals(dialogMessage()));
			assertNull(shadowOf(login).peekNextStartedActivityForResult());
		}
		// No case may leave the user marked as logged in.
		assertFalse(prefs().isUserLoggedIn());
	}

	@Test
	public void forgotPasswordSendsMailOrShowsServerReply() throws Exception {
		call("/Operator/index.php/webservice/userRegSuccess?firstname=Cy&lastname=Wu&mobile=852-91234569&email=cy@example.com&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A");
		// With an empty email, forgot password is refused at once with a toast, before any dialog
		// or request.
		LoginActivity login = loginAs("", "");
		login.findViewById(R.id.forgotPasswordTextView).performClick();
		assertEquals(app().getString(R.string.email_validation_message), ShadowToast.getTextOfLatestToast());
		// Each row is email and expected reply: an unknown email gets the server's NO_DATA_EXIST
		// text, a known one the mail-sent message.
		String[][] cases = {{"nobody@example.com", "NO_DATA_EXIST"}, {"cy@example.com", app().getString(R.string.password_popup_message)}};
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.phoneEmailEditText)).setText(c[0]);
			login.findViewById(R.id.forgotPasswordTextView).performClick();
			// A confirmation dialog comes first; the request goes out only on its positive button.
			assertEquals(app().getString(R.string.forgotten_password), dialogMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The reply may arrive as a dialog or as a toast, so either one counts.
			waitFor(c[1], () -> c[1].equals(dialogMessage()) || c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
