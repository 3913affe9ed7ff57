/*
 * Walks from the login screen into sign-up and through registration. Country codes are loaded into
 * a spinner, and a password mismatch is refused with a dialog. A matching pair of passwords logs
 * the user in and stores the customer on the server, with the mobile number prefixed by the chosen
 * country code.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.fragments.LoginFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import movebee.userapp.R;

public class RegisterTest extends AppTestBase {

	/**
	 * Both values are static, so without this reset the country list and sign-up flag from an
	 * earlier test would carry over.
	 */
	@Before
	public void reset() {
		Util.countryList = null;
		ReflectionHelpers.setStaticField(LoginFragment.class, "isSignUpChecked", false);
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void signUpFromLoginRegistersAndOpensMenu() throws Exception {
		registerDevice();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.signUpCheckMarkButt).performClick();
		// The login check mark starts LauncherActivity, which is built from that intent. The same
		// button id there opens the register fragment.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		LauncherActivity home = launcher(next);
		home.findViewById(R.id.signUpCheckMarkButt).performClick();
		idle();
		View screen = home.getSupportFragmentManager().findFragmentByTag("RegisterFragment").getView();
		Spinner countries = screen.findViewById(R.id.countrySpinner);
		TextView code = screen.findViewById(R.id.countryCodeTextView);
		// The adapter and the code label are filled only once the country list has loaded, so the
		// wait checks both.
		waitFor("country codes", () -> countries.getAdapter() != null && code.getText().length() > 0);
		CountryCode selected = (CountryCode) countries.getSelectedItem();
		// The spinner must hold more than 93 countries, and the label must show the selected
		// country's code.
		assertTrue(countries.getCount() > 93);
		assertEquals(selected.getCountrycode(), code.getText().toString());

		type(screen, R.id.firstNameEditText, "Fay");
		type(screen, R.id.lastNameEditText, "Ma");
		type(screen, R.id.mobileNumberEditTextView, "61234567");
		type(screen, R.id.emailAddEditText, "fay@example.com");
		type(screen, R.id.passwordEditText, "secret1");
		type(screen, R.id.confirmPwdEditText, "secret2");
		screen.findViewById(R.id.checkMarkImageView).performClick();
		screen.findViewById(R.id.redButton).performClick();
		// Differing passwords are refused with a dialog, and no uid is stored.
		assertEquals(app().getString(R.string.password_not_match), dialogMessage());
		assertEquals("", prefs().getUid());

		type(screen, R.id.confirmPwdEditText, "secret1");
		screen.findViewById(R.id.redButton).performClick();
		waitFor("the menu", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuFragment);
		assertTrue(prefs().isUserLoggedIn());
		String info = call("/Operator/index.php/webservice/get_customer_info?uid=" + prefs().getUid() + "&token=" + prefs().getToken());
		// The mobile is stored as the country code, a dash, then the number, and the country id is
		// a JSON number rather than a string.
		assertTrue(info, info.contains("\"mobile\":\"" + selected.getCountrycode() + "-61234567\""));
		assertTrue(info, info.contains("\"country_id\":" + selected.getCountry_id()));
	}
}
