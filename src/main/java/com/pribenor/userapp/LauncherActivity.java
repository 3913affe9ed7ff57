/*
 * Hosts the app's screens in R.id.container, picking the menu or the login screen on a fresh
 * start. It routes voice results, imported VPN profiles and server replies to the fragments. A VPN
 * state listener, registered only between onResume and onPause, drives a Handler tick once a
 * second. While the state is CONNECTED, each tick takes a second off the remaining allowance
 * stored in a serialized VpnInfo, shows mm:ss on the menu, and stops the VPN at zero.
 * processResponse refills the allowance when the server's date moves to a new day, and
 * isVpnCountdownRunning keeps the tick from being posted twice.
 */
package com.pribenor.userapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.FacebookResponse;
import com.pribenor.userapp.entity.GoogleResponse;
import com.pribenor.userapp.entity.TaxiResponse;
import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.facebook.FacebookConnector;
import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.fragments.LoginFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import movebee.userapp.R;

/**
 * The app's main screen: hosts the fragments in R.id.container, receives the activity results the
 * fragments start through it, and keeps the daily VPN allowance (30 minutes) counted down while the
 * VPN is connected.
 */
public class LauncherActivity extends CommonBaseActivity implements CommonBaseFragment.ChangeFragmentListener {

	static final int REQUEST_CODE_FOR_GOOGLE_AUTHNT = 9000;
	public static final int REQUEST_CODE_VOICE = 1;
	public static final int REQUEST_CODE_VPN_IMPORT = 231;
	/**
	 * 30 minutes in milliseconds (1,800,000), stored as a decimal string in VpnInfo's remaining
	 * time.
	 */
	private static final long DAILY_VPN_ALLOWANCE = 30 * 60 * 1000;

	/**
	 * Static, so code without a reference can reach the current instance. The weak reference does
	 * not keep a destroyed activity alive.
	 */
	public static WeakReference<LauncherActivity> wrActivity;
	private TaxiResponse taxiResponse;

	/**
	 * Built during construction on the main thread, so vpnTick runs on the main thread and may
	 * touch views.
	 */
	private final Handler vpnHandler = new Handler();
	private boolean isVpnCountdownRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_screen);
		wrActivity = new WeakReference<LauncherActivity>(this);
		// Once logged in, the splash opens this screen without the login screen, which otherwise opens the database.
		try {
			new DataBaseAdapter(this).open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On recreation the fragment manager restores the shown fragment itself, so only a fresh
		// start chooses between menu and login.
		if (savedInstanceState == null) {
			if (prefs.isUserLoggedIn()) {
				changeFragmentWithoutStack(R.id.container, new MenuFragment(), "MenuFragment");
			} else {
				changeFragmentWithoutStack(R.id.container, new LoginFragment(), "LoginFragment");
			}
		}
		// Passes this activity, whose processResponse handles a VpnInfo reply carrying the server
		// date.
		DataManager.getInstance().getVpnInfo(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VpnStatus.addStateListener(vpnStateListener);
		// The listener reports only changes, so the last state is applied at once. This syncs the
		// menu and starts or stops the countdown after a pause.
		onVpnState(VpnStatus.getLastState());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// State changes while paused are not delivered and are picked up by getLastState in
		// onResume. A tick that is already posted keeps running until it sees a state other than
		// CONNECTED.
		VpnStatus.removeStateListener(vpnStateListener);
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the handler no longer runs vpnTick for a destroyed activity.
		stopVpnCountdown();
		super.onDestroy();
	}

	@Override
	public void changeFragment(int containerId, Fragment fragmentToBeOpen, String tag) {
		// addToBackStack lets Back return to the fragment that was replaced.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragmentToBeOpen, tag)
				.addToBackStack(null).commit();
	}

	@Override
	public void changeFragmentWithoutStack(int containerId, Fragment fragmentToBeOpen, String tag) {
		getSupportFragmentManager().beginTransaction().replace(containerId, fragmentToBeOpen, tag).commit();
	}

	@Override
	public void popBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onLogout() {
		// Only the countdown stops here. A later CONNECTED state, for example on resume, starts it
		// again.
		stopVpnCountdown();
		googleLogout();
		FacebookConnector.isLoggedinThrough = false;
		Util.isLoggedViaGoogle = false;
	}

	public TaxiResponse getTaxiResponse() {
		return taxiResponse;
	}

	public void setTaxiResponse(TaxiResponse taxiResponse) {
		this.taxiResponse = taxiResponse;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_VOICE) {
			if (resultCode == RESULT_OK) {
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
				if (fragment instanceof MainScreenFragment) {
					// The fragment gets null when there is no data or no result. Otherwise it gets
					// the first recognition result, which is the best match.
					ArrayList<String> results = data != null
							? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
					((MainScreenFragment) fragment).handleVoiceAddress(
							results != null && !results.isEmpty() ? results.get(0) : null);
				}
			}
		} else if (requestCode == REQUEST_CODE_VPN_IMPORT) {
			if (resultCode == RESULT_OK && data != null) {
				VpnProfile profile = ProfileManager.get(this, data.getStringExtra(VpnProfile.EXTRA_PROFILEUUID));
				// An unknown profile UUID gives null and leaves the stored profile and the VPN
				// untouched.
				if (profile != null) {
					// MenuFragment.startVpn reads the imported profile from here.
					getPreferences(MODE_PRIVATE).edit().putString("MyProfile", new Gson().toJson(profile)).commit();
					// Uses getMenuFragment rather than getShownMenuFragment, so the connection
					// starts even when the menu lies under another screen.
					MenuFragment menu = getMenuFragment();
					if (menu != null) {
						menu.connectToVpn();
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The getSystemDate reply: a new day (by the server's date) gives the full daily allowance again.
	 */
	@Override
	public <T> void processResponse(T response) {
		if (response instanceof VpnInfo) {
			String currentDate = ((VpnInfo) response).getCurrentDate();
			if (currentDate != null) {
				VpnInfo vpnInfo = loadVpnInfo();
				// A missing previous date or a different calendar day resets the remaining time to
				// the full 1,800,000 ms. The same day keeps the counted-down value.
				if (!isSameDay(vpnInfo.getPrevious_date(), currentDate)) {
					vpnInfo.setRemaining_time(String.valueOf(DAILY_VPN_ALLOWANCE));
				}
				// Saved even when unchanged, so the next reply compares against this day.
				vpnInfo.setPrevious_date(currentDate);
				Util.serializeObject(vpnInfo, this);
			}
		} else if ((response instanceof FacebookResponse || response instanceof GoogleResponse)
				&& getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof LoginFragment) {
			// LoginFragment's sign-in runs this activity's flow, whose registration replies come here.
			CommonBaseFragment.facebookUser = facebookUser;
			CommonBaseFragment.googleUser = googleUser;
			((LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment")).processResponse(response);
		} else {
			super.processResponse(response);
		}
	}

	/**
	 * Same rule as MenuFragment.isDatesAreSame: only the calendar day (yyyy-MM-dd) counts.
	 */
	private static boolean isSameDay(String previousDate, String currentDate) {
		// No stored date counts as a new day, so the first reply grants the full allowance.
		if (previousDate == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			// parse reads only the leading yyyy-MM-dd and ignores any trailing text, so two values
			// with different times on the same day compare equal.
			return sdf.parse(previousDate).compareTo(sdf.parse(currentDate)) == 0;
		} catch (ParseException e) {
			// If either date cannot be parsed, exact string equality decides.
			return previousDate.equals(currentDate);
		}
	}

	private VpnInfo loadVpnInfo() {
		// A missing saved record or remaining time starts from the full allowance, so callers
		// always get a usable object.
		VpnInfo vpnInfo = Util.deSerializeObject(this);
		if (vpnInfo == null) {
			vpnInfo = new VpnInfo();
		}
		if (vpnInfo.getRemaining_time() == null) {
			vpnInfo.setRemaining_time(String.valueOf(DAILY_VPN_ALLOWANCE));
		}
		return vpnInfo;
	}

	private MenuFragment getMenuFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("MenuFragment");
		return fragment instanceof MenuFragment ? (MenuFragment) fragment : null;
	}

	/**
	 * The menu's views exist only while it is shown.
	 */
	private MenuFragment getShownMenuFragment() {
		MenuFragment menu = getMenuFragment();
		// getView is null while the fragment's views do not exist, so view updates are skipped
		// then.
		return menu != null && menu.getView() != null ? menu : null;
	}

	private final VpnStatus.StateListener vpnStateListener = new VpnStatus.StateListener() {
		@Override
		public void updateState(final String state) {
			// The listener may be called from another thread. Posting to the UI thread keeps views
			// and isVpnCountdownRunning on the main thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onVpnState(state);
				}
			});
		}
	};

	private void onVpnState(String state) {
		MenuFragment menu = getShownMenuFragment();
		// Only CONNECTED and NOPROCESS change anything. Other states leave the menu and the
		// countdown as they are.
		if ("CONNECTED".equals(state)) {
			if (menu != null) {
				menu.setVPNonnected(true);
			}
			// The flag stops repeated CONNECTED reports from posting a second tick, which would
			// count two seconds every second.
			if (!isVpnCountdownRunning) {
				isVpnCountdownRunning = true;
				vpnHandler.postDelayed(vpnTick, 1000);
			}
		} else if ("NOPROCESS".equals(state)) {
			if (menu != null) {
				menu.setVPNonnected(false);
			}
			stopVpnCountdown();
		}
	}

	private void stopVpnCountdown() {
		isVpnCountdownRunning = false;
		vpnHandler.removeCallbacks(vpnTick);
	}

	/**
	 * Counts the allowance down once a second while the VPN is connected, and ends the VPN when
	 * none is left.
	 */
	private final Runnable vpnTick = new Runnable() {
		@Override
		public void run() {
			// Re-checks the live state because the listener is removed while paused. A disconnect
			// seen here ends the countdown.
			if (!"CONNECTED".equals(VpnStatus.getLastState())) {
				stopVpnCountdown();
				return;
			}
			// Reloaded on each tick because processResponse may have refilled the stored value in
			// between.
			VpnInfo vpnInfo = loadVpnInfo();
			long remaining;
			try {
				// Example: "1800000" becomes 1,799,000. An unparsable value counts as none left
				// and ends the VPN.
				remaining = Long.parseLong(vpnInfo.getRemaining_time(), 10) - 1000;
			} catch (NumberFormatException e) {
				remaining = 0;
			}
			if (remaining < 0) {
				remaining = 0;
			}
			vpnInfo.setRemaining_time(String.valueOf(remaining));
			Util.serializeObject(vpnInfo, LauncherActivity.this);
			MenuFragment menu = getShownMenuFragment();
			if (menu != null) {
				if (!menu.isVPNonnected()) {
					menu.setVPNonnected(true);
				}
				// Minutes modulo 60, then seconds: 1,799,000 ms shows 29:59, and the full
				// 1,800,000 would show 30:00.
				menu.setVpnInfo(String.format(Locale.US, "%02d:%02d", (remaining / 60000) % 60, (remaining / 1000) % 60));
			}
			// Reposting keeps exactly one tick per second. At zero the countdown stops and the VPN
			// is ended.
			if (remaining > 0) {
				vpnHandler.postDelayed(this, 1000);
			} else {
				stopVpnCountdown();
				stopVpn();
			}
		}
	};

	/**
	 * The menu stays in the fragment manager under the screens opened from it, bound to the VPN.
	 */
	private void stopVpn() {
		MenuFragment menu = getMenuFragment();
		if (menu != null) {
			menu.StopVpn();
		}
	}
}
