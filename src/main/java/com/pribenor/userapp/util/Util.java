/*
 * Static helpers shared across the app: network and GPS checks, status notifications, stored user
 * details and VPN info, fares, addresses and text styling. Screens coordinate through its public
 * static flags and the selected deal, which live only as long as the process. User details go to
 * the default SharedPreferences, cached in app_preferences on first use. VPN info goes to a
 * serialized file in the app's files directory. Methods that take a Context need a live one,
 * except the network checks, which fall back to the application context through orApp.
 */
package com.pribenor.userapp.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.entity.RegUser;
import com.pribenor.userapp.entity.VpnInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import movebee.userapp.GCMService;
import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class Util {

	/**
	 * Filled lazily by getPreferences; a value assigned here earlier is used as it is.
	 */
	public static SharedPreferences app_preferences;
	/**
	 * These public flags live only in memory and start false in each new process.
	 */
	public static boolean isLoggedViaGoogle;
	public static boolean loggedInMessage;
	public static boolean isGCMRegisterd;
	public static boolean isDealSelected;
	public static boolean isFromOptionMenu;
	public static boolean isSplashActivityCall;
	public static boolean BLOW_WHISTLE;
	public static boolean IS_FROM_TAXI_LOCATOR_FRAGMENT;
	/**
	 * Set true by GCMService when an accepted order arrives while the countdown screen is not
	 * visible.
	 */
	public static boolean IS_ORDER_RECEIVE_IN_BACKGROUND;
	/**
	 * The pattern puts a colon between date and time. Locale.US keeps the digits ASCII whatever
	 * the device language.
	 */
	public static final SimpleDateFormat ORDER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss", Locale.US);
	/**
	 * Slot 0 holds a blank entry.
	 */
	public static CountryCode[] countryList;

	/**
	 * Separate ids let a login notification and an order notification show together; each new one
	 * replaces only the earlier one of its kind.
	 */
	public static final int LOGIN_STATUS_NOTIFICATION_ID = 10001;
	public static final int ORDER_STATUS_NOTIFICATION_ID = 10002;
	/**
	 * Preference key under which setUserDetails stores the user as JSON.
	 */
	private static final String USER_DETAILS = "user_details";
	private static final String VPN_INFO_FILE = "vpn_info.ser";

	/**
	 * Kept only in memory, so a restarted process starts with null here and false below.
	 */
	private static String selectedDeal;
	private static boolean isFromRegisterFragment;

	/**
	 * The dialog is shown at once and returned so callers can dismiss it; OK only closes it.
	 */
	public static AlertDialog showDialog(Context context, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Callers may pass a detached fragment's null activity (a location listener outliving its screen); network state is app-wide.
	 */
	private static Context orApp(Context context) {
		return context != null ? context : TaxiUserApplication.getAppContext();
	}

	public static boolean isNetAvailable(Context context) {
		// Only the active network counts, whether Wi-Fi or mobile.
		NetworkInfo info = ((ConnectivityManager) orApp(context).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks about the mobile network by type rather than about the active network.
	 */
	public static boolean is3GAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) orApp(context).getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	/**
	 * Reports whether the Wi-Fi radio is on, not whether it is connected.
	 */
	public static boolean isWifiEnable(Context context) {
		return ((WifiManager) orApp(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/**
	 * Apps cannot switch mobile data on; the user does it in the system settings.
	 */
	public static void enable3GNetwotk(Context context) {
	}

	/**
	 * Android 10 and later no longer let apps switch Wi-Fi on.
	 */
	public static void enableWifiNetwork(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			((WifiManager) orApp(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		}
	}

	/**
	 * Needs a non-null context; unlike the network checks it has no fallback.
	 */
	public static boolean isGpsEnable(Context context) {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * A registration stored by an earlier run counts in this process too.
	 */
	public static boolean isGCMregistered(Context context) {
		// A non-empty stored id means registered.
		boolean stored = new AppPreferences(context).getGcmRegistrationId().length() > 0;
		// |= can only raise the process flag; the return value reflects the stored id alone.
		isGCMRegisterd |= stored;
		return stored;
	}

	/**
	 * GCMService gets the registration id off the main thread and stores it.
	 */
	public static void registerGCM(Context context) {
		// Returns at once; the result shows later in isGCMregistered and isGCMRegisterd.
		context.startService(new Intent(context, GCMService.class).setAction(GCMService.ACTION_REGISTER));
	}

	public static void showLoginStatusNotification(Context context, String title, String message) {
		showNotification(context, LOGIN_STATUS_NOTIFICATION_ID, title, message);
	}

	public static void showOrderStatusNotification(Context context, String title, String message) {
		showNotification(context, ORDER_STATUS_NOTIFICATION_ID, title, message);
	}

	/**
	 * Cancels whatever id is passed, login or order.
	 */
	public static void clearLoginStatusNotification(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	private static void showNotification(Context context, int id, String title, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// From Android 8 a notification needs a channel. Creating "status" again on every call is
		// allowed by the platform and keeps an existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("status", context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("status");
		}
		// The notification id doubles as the request code, so the two kinds keep separate
		// PendingIntents. FLAG_UPDATE_CURRENT refreshes one already made, and a tap opens
		// LauncherActivity.
		PendingIntent intent = PendingIntent.getActivity(context, id, new Intent(context, LauncherActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager.notify(id, builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(message)
				.setContentIntent(intent).build());
	}

	private static SharedPreferences getPreferences() {
		if (app_preferences == null) {
			app_preferences = PreferenceManager.getDefaultSharedPreferences(TaxiUserApplication.getAppContext());
		}
		return app_preferences;
	}

	/**
	 * null clears the stored details.
	 */
	public static void setUserDetails(RegUser user) {
		// commit writes synchronously, so the details are on disk when this returns.
		getPreferences().edit().putString(USER_DETAILS, user == null ? null : new Gson().toJson(user)).commit();
	}

	public static RegUser getUserDetails() {
		// With nothing stored, the null string makes Gson return null.
		return new Gson().fromJson(getPreferences().getString(USER_DETAILS, null), RegUser.class);
	}

	/**
	 * Returns null when nothing is stored yet.
	 */
	public static VpnInfo deSerializeObject(Context context) {
		// Reads the file written by serializeObject.
		File file = new File(context.getFilesDir(), VPN_INFO_FILE);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (VpnInfo) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void serializeObject(VpnInfo vpnInfo, Context context) {
		try {
			// Overwrites any earlier file; failures are only printed.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), VPN_INFO_FILE)));
			try {
				out.writeObject(vpnInfo);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSelectedDeal() {
		return selectedDeal;
	}

	public static void setSelectedDeal(String deal) {
		selectedDeal = deal;
	}

	/**
	 * Time from now until futureMillis as totals: {hours, days, minutes}; a time already past is none ahead.
	 */
	public static Integer[] getTimeDifference(long futureMillis) {
		// Clamped at zero, so a past time gives {0, 0, 0}. Example: 90 minutes ahead is 5,400,000
		// ms, giving {1, 0, 90}. Each field is a whole total, not a remainder.
		long diff = Math.max(0, futureMillis - System.currentTimeMillis());
		return new Integer[] { (int) (diff / 3600000L), (int) (diff / 86400000L), (int) (diff / 60000L) };
	}

	/**
	 * A new share token, also stored as the current one.
	 */
	public static String getUniqueTokenForShareLocation(Context context) {
		// The UUID minus dashes is 32 hex digits; each call replaces the stored current token.
		String token = UUID.randomUUID().toString().replace("-", "");
		new AppPreferences(context).setCurrentTokenForShareLocation(token);
		return token;
	}

	/**
	 * Hong Kong's bounding box.
	 */
	public static boolean insideCity(Location location) {
		// The bounds are inclusive, so a point on an edge counts as inside.
		return location.getLatitude() >= 22.15 && location.getLatitude() <= 22.57
				&& location.getLongitude() >= 113.82 && location.getLongitude() <= 114.45;
	}

	/**
	 * Hong Kong taxi fares (Road Traffic (Public Service Vehicles) Regulations, Schedule 5, from 17 July 2022)
	 * in metres: {red (urban), green (New Territories), blue (Lantau)}. Flagfall for the first 2 km, then per
	 * further 200 m or part: red $27, $1.90 until the fare reaches $93.50, then $1.30; green $23.50, $1.70 until
	 * $74.50, then $1.30; blue $22, $1.70 until $175, then $1.50.
	 */
	public static Double[] fareCalculator(int meters) {
		// Each started 200 m past the first 2000 m is one jump. 2001 m gives (1 + 199) / 200 = 1
		// and 2450 m gives 3, while 2000 m or less, negatives included, gives 0.
		int jumps = meters <= 2000 ? 0 : (meters - 2000 + 199) / 200;
		// Amounts stay in whole cents until the final division. Example: 3 jumps on the first fare
		// give 2700 + 3 × 190 = 3270, returned as 32.7.
		return new Double[] { fare(jumps, 2700, 190, 9350, 130), fare(jumps, 2350, 170, 7450, 130),
				fare(jumps, 2200, 170, 17500, 150) };
	}

	private static Double fare(int jumps, int flagfall, int rate, int threshold, int rateAfter) {
		int cents = flagfall;
		for (int i = 0; i < jumps; i++) {
			// The rate is chosen by the fare before the jump, so the jump that reaches the
			// threshold still uses the first rate. Example: the first fare hits 9350 after exactly
			// 35 jumps of 190, and the 36th adds 130.
			cents += cents < threshold ? rate : rateAfter;
		}
		return cents / 100.0;
	}

	/**
	 * Reverse-geocoded address, or "lat,lng" when none is found.
	 */
	public static String getAddress(Context context, double lat, double lng) {
		try {
			// Geocoder throws when no backend or network is available; any exception falls through
			// to the coordinate text.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder text = new StringBuilder();
				// getMaxAddressLineIndex is -1 when there are no lines, which leaves text empty
				// and falls back to the coordinates.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
				}
				if (text.length() > 0) {
					return text.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: 22.3 and 114.17 give "22.3,114.17", as Java prints doubles.
		return lat + "," + lng;
	}

	/**
	 * A Hong Kong mobile number for a social sign-up, which has none.
	 */
	public static String getRandomMobileNumber() {
		// nextInt gives 0 to 9999999 and %07d pads it, so 42 becomes "852-90000042".
		return "852-9" + String.format(Locale.US, "%07d", new Random().nextInt(10000000));
	}

	/**
	 * The text between the first two occurrences of token gets the spans; both tokens are removed.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... spans) {
		String s = text.toString();
		int start = s.indexOf(token);
		// The second token is searched after the first one ends, so the two can't overlap. Fewer
		// than two tokens return the text unchanged.
		int end = start < 0 ? -1 : s.indexOf(token, start + token.length());
		if (end < 0) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The later token is deleted first so start stays valid; removing the first one then
		// shifts the inner text left by token.length().
		builder.delete(end, end + token.length());
		builder.delete(start, start + token.length());
		for (CharacterStyle span : spans) {
			// Example: "a*bc*d" with "*" gives start 1 and end 4, leaves "abcd", and spans 1 to 3,
			// which is "bc".
			builder.setSpan(span, start, end - token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Scales the text of the group's TextViews to the screen width (360dp as the base, never smaller);
	 * nested groups too when recursive.
	 */
	public static void resizeFontsOfView(Context context, ViewGroup group, boolean recursive) {
		// Example: a 411dp wide screen gives 411 / 360 ≈ 1.14; screens narrower than 360dp keep a
		// scale of 1.
		float scale = Math.max(1f, context.getResources().getConfiguration().screenWidthDp / 360f);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Buttons and EditTexts are TextViews too, so they are scaled as well.
			if (child instanceof TextView) {
				TextView textView = (TextView) child;
				// getTextSize is in pixels, so setting it back in COMPLEX_UNIT_PX avoids a second
				// density scaling. Each call multiplies again, so resizing the same views twice
				// enlarges them twice.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
			} else if (recursive && child instanceof ViewGroup) {
				resizeFontsOfView(context, (ViewGroup) child, true);
			}
		}
	}

	public static boolean isFromRegisterFragment() {
		return isFromRegisterFragment;
	}

	/**
	 * Sets the same flag that isFromRegisterFragment returns.
	 */
	public static void setIsUserRegisteredStatus(boolean status) {
		isFromRegisterFragment = status;
	}

}
