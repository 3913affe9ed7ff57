package com.pribenor.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.util.Util;

import de.blinkt.openvpn.core.OpenVpnService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import movebee.userapp.R;

/** A user logged in on the server and in the app's prefs, and the home screen (LauncherActivity with the menu) as the host runs it. */
public abstract class HomeTestBase extends AppTestBase {

	protected static final String RIDE = "/Operator/index.php/webservice/";
	private static int users;
	protected String uid, token, email;
	protected ServiceController<OpenVpnService> vpn;

	@Before
	public void logIn() throws Exception {
		Util.countryList = null;
		MenuFragment.menuFragment = null;
		MainScreenFragment.mainScreenFragment = null;
		email = "user" + (++users) + "x" + System.nanoTime() % 100000 + "@example.com";
		call(RIDE + "userRegSuccess?firstname=Ann&lastname=Lee&mobile=852-" + (90000000 + System.nanoTime() % 9999999) + "&email=" + email
				+ "&password=secret1&country_id=93&device_token=t&device_id=d&device_type=A");
		JsonObject login = JsonParser.parseString(call(RIDE + "UserloginChk?email=" + email + "&password=secret1&device_token=t&device_id=d"))
				.getAsJsonObject();
		uid = login.get("uid").getAsString();
		token = login.get("token").getAsString();
		prefs().saveUidAndToken(uid, token, login.get("call_center_number").getAsString());
		prefs().setUserLoginStatus(true);
		prefs().rememberUserIdPassword(email, "secret1", true);
	}

	/** Puts the device at a position, as the location providers would report it. */
	protected void locateAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lng);
		at.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(at);
	}

	/** The home screen; OpenVpnService answers the menu's binding as the host would bind it. */
	protected LauncherActivity home() {
		vpn = Robolectric.buildService(OpenVpnService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OpenVpnService.class),
				vpn.get().onBind(new Intent(OpenVpnService.START_SERVICE)));
		LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		idle();
		return home;
	}

	protected static Fragment shown(LauncherActivity home) {
		idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps a menu row (list position; the header is 0). */
	protected static void tapRow(LauncherActivity home, int position) {
		ListView list = (ListView) shown(home).getView().findViewById(R.id.menuListView);
		list.setSelection(position);
		View decor = home.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}
}
