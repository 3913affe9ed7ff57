/*
 * Drives the profile screen opened from the home menu and checks what it shows, what saving sends
 * to the stub server and what ends up in the app's prefs. The first test reads the customer record
 * back from the server after saving. The second reopens the screen from the already loaded profile
 * and makes one save fail before a second one succeeds. Both start with Util's user details
 * cleared and wait for Util.countryList before opening the screen.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import movebee.userapp.R;

public class AccountTest extends HomeTestBase {

	/**
	 * Returns the view with this id typed as EditText; an id of another view type fails with a
	 * ClassCastException at the call.
	 */
	private static EditText field(LauncherActivity home, int id) {
		return home.findViewById(id);
	}

	@Test
	public void myAccountShowsAndSavesTheProfile() throws Exception {
		// Starts with no cached user details, so the first opening has to wait for the profile to
		// arrive, as the waitFor below does.
		Util.setUserDetails(null);
		LauncherActivity home = home();
		waitFor("country codes", () -> Util.countryList != null);
		// Row 6 of the menu opens the profile form; a non-empty first name is the sign that the
		// profile has been filled in.
		tapRow(home, 6);
		waitFor("profile", () -> field(home, R.id.firstNameEditText).getText().length() > 0);
		assertEquals("Al", field(home, R.id.firstNameEditText).getText().toString());
		assertEquals("Ng", field(home, R.id.lastNameEditText).getText().toString());
		assertEquals(email, field(home, R.id.emailAddEditText).getText().toString());
		// The account was registered by logIn with a 852- mobile, and the screen shows that prefix
		// as the country code.
		assertEquals("852", ((TextView) home.findViewById(R.id.countryCodeTextView)).getText().toString());
		field(home, R.id.firstNameEditText).setText("Annie");
		field(home, R.id.mobileNumberEditTextView).setText("98887777");
		field(home, R.id.passwordEditText).setText("secret2");
		field(home, R.id.confirmPwdEditText).setText("secret2");
		// The success toast is the only signal that the update request has finished.
		home.findViewById(R.id.redButton).performClick();
		waitFor("saved", () -> home.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
		// Reads the record straight from the stub server, with the uid and token HomeTestBase
		// stored, to see what the save actually sent.
		JsonObject saved = JsonParser.parseString(call(RIDE + "get_customer_info?uid=" + uid + "&token=" + token)).getAsJsonObject();
		assertEquals("Annie", saved.get("first_name").getAsString());
		// The mobile is stored with the country code and a dash, so 852 plus the typed 98887777
		// gives 852-98887777.
		assertEquals("852-98887777", saved.get("mobile").getAsString());
		assertEquals("secret2", saved.get("password").getAsString());
		assertEquals(93, saved.get("country_id").getAsInt());
		// With remember-me on, set in HomeTestBase, the new password also replaces the one in the
		// last-login pair.
		assertEquals("secret2", prefs().getLastLoginId()[1]);
		assertEquals(MenuFragment.class, shown(home).getClass());
	}

	@Test
	public void cachedProfileSavesAndKeepsNoPasswordWithoutRemember() throws Exception {
		// Turns remember-me off with an empty id and password, so after saving the last-login pair
		// should hold no password.
		prefs().rememberUserIdPassword("", "", false);
		Util.setUserDetails(null);
		LauncherActivity home = home();
		waitFor("country codes", () -> Util.countryList != null);
		tapRow(home, 6);
		waitFor("profile", () -> field(home, R.id.firstNameEditText).getText().length() > 0);
		// Leaves and reopens the screen; the first name is checked at once with no wait, so this
		// opening must fill from the profile already loaded.
		home.getSupportFragmentManager().popBackStack();
		tapRow(home, 6);
		assertEquals("Al", field(home, R.id.firstNameEditText).getText().toString());
		field(home, R.id.passwordEditText).setText("secret3");
		field(home, R.id.confirmPwdEditText).setText("secret3");
		// Nothing answers on port 1, so the save fails with the server-not-contacted toast; the
		// finally restores the stub server's address even if the wait times out, since later tests
		// read the same property.
		System.setProperty("webservice.host", "http://127.0.0.1:1");
		try {
			home.findViewById(R.id.redButton).performClick();
			waitFor("no server", () -> home.getString(R.string.server_not_contacted).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("webservice.host", "http://127.0.0.1:" + server.port());
		}
		// The same click against the stub server must still succeed after the failed one.
		home.findViewById(R.id.redButton).performClick();
		waitFor("saved", () -> home.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
		// With remember-me off the saved password is not kept, and element 2 of
		// isLoginRemeberChecked stays false.
		assertEquals("", prefs().getLastLoginId()[1]);
		assertFalse((Boolean) prefs().isLoginRemeberChecked()[2]);
	}
}
