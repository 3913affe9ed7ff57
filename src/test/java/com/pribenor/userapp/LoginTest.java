package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import movebee.userapp.R;

public class LoginTest extends AppTestBase {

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
		login.findViewById(R.id.rememberCheckMarkButt).performClick();
		login.findViewById(R.id.redButton).performClick();
		waitFor("home", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs().isUserLoggedIn());
		assertTrue(prefs().getUid().length() > 0);
		assertEquals("secret1", prefs().getLastLoginId()[1]);
	}
}
