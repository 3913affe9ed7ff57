/*
 * Builds and drives the app's side menu: a list with a header and footer whose taps are turned
 * into numbered positions and handled by Click. Most entries are handled only for a logged-in
 * user, and several first ask DataManager to check the login status. That answer arrives in
 * processResponse, which either replays the remembered tap through handleClick or ends the session
 * and opens the login screen. The same fragment starts, stops and shows the state of a VPN through
 * the de.blinkt.openvpn classes, importing a bundled config the first time no profile is saved. It
 * also loads country codes once into Util.countryList.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.LoginActivity;
import com.pribenor.userapp.PlacesTabActivity;
import com.pribenor.userapp.TranslateAddressActivity;
import com.pribenor.userapp.adapters.ListMenuAdapter;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.facebook.FacebookConnector;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.WebManager;

import de.blinkt.openvpn.ConfigConverter;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class MenuFragment extends CommonBaseFragment {

	private ListMenuAdapter listMenuAdapter;
	public static MenuFragment menuFragment;
	private View view;
	private View listHeaderLayout;
	private ListView menuListView;
	private View listFooterLayout;
	/**
	 * Public VPN state flag, read by Click to choose between stopping and starting, and kept in
	 * step with the menu LED by setVPNonnected and StopVpn.
	 */
	public boolean isVPNonnected;
	private AppPreferences prefs;

	/**
	 * Remembers the tap position across the asynchronous login-status check, so processResponse
	 * can hand it to handleClick on VALID_USER.
	 */
	private int position_of_click;

	/**
	 * LED view inside the most recently tapped row, refreshed on every tap so case 4 of Click
	 * repaints the row that was actually pressed.
	 */
	private View vpnLed;

	/**
	 * Raw server answer before a blank leading entry is added and the result is published in
	 * Util.countryList.
	 */
	private CountryCode[] countryCodeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = init(inflater, container, savedInstanceState,
				R.layout.activity_list_view_android_example);
		TaxiUserApplication.setActivityContext(getActivity());
		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));
		// If the first init call returns null, it is retried once with the same layout before any
		// view lookups.
		if (view == null) {
			view = init(inflater, container, savedInstanceState,
					R.layout.activity_list_view_android_example);
		}

		view.findViewById(R.id.bookmarkButtContainer).setVisibility(View.GONE);

		menuListView = (ListView) view.findViewById(R.id.menuListView);
		listHeaderLayout = getActivity().getLayoutInflater().inflate(
				R.layout.menu_header, null);
		listFooterLayout = getActivity().getLayoutInflater().inflate(
				R.layout.menu_footer, null);
		// The header takes list position 0, so the first adapter row arrives in onItemClick as
		// position 1; the position numbers in Click and handleClick rely on this.
		menuListView.addHeaderView(listHeaderLayout);
		menuListView.addFooterView(listFooterLayout);
		listMenuAdapter = new ListMenuAdapter(getActivity(),
				R.layout.drawer_list_item);
		menuListView.setAdapter(listMenuAdapter);
		menuListView.setOnItemClickListener(itemClickListener);
		menuListView.setOnScrollListener(onScrollListener);
		listHeaderLayout.findViewById(R.id.spinner).setVisibility(
				View.VISIBLE);
		prefs = new AppPreferences(getActivity());

		// checking/setting facebook
		if (FacebookConnector.isLoggedinThrough) {
			FacebookConnector.loggedInMessage = true;
		}
		if (Util.isLoggedViaGoogle) {
			Util.loggedInMessage = true;

		}
		view.findViewById(R.id.redButton).setOnClickListener(
				setListener());

		// Both radios are switched on when either one is reported unavailable, not only the
		// missing one.
		if (!Util.is3GAvailable(getActivity())
				|| !Util.isWifiEnable(getActivity())) {
			Util.enable3GNetwotk(getActivity());
			Util.enableWifiNetwork(getActivity());
		}

		if (prefs.isUserLoggedIn()) {
			Util.showLoginStatusNotification(
					getActivity(),
					getActivity().getResources().getString(
							R.string.you_are_logged_in), "");
			if (Util.isNetAvailable(getActivity())) {
				// Country codes are fetched once per process; later menu openings reuse
				// Util.countryList while it is non-null.
				if (Util.countryList == null) {
					loadCountryCodes();
				}

			} else {
				showMessage(R.string.internet_connection_lost);
			}
		}
		// if user is logged in, then get notification
		if (prefs.isUserLoggedIn()) {
			Util.showLoginStatusNotification(
					getActivity(),
					getActivity().getResources().getString(
							R.string.you_are_logged_in), "");
		}

		// The VPN service is bound only on Android 4.0 and later, matching the version checks
		// around every other VPN call here.
		if (versionICE_CREAM_SANDWICH_OR_GREATER()) {
			Intent intent = new Intent(getActivity(), OpenVpnService.class);
			intent.setAction(OpenVpnService.START_SERVICE);
			getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		Util.isFromOptionMenu = false;
		listMenuAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			vpnLed = view.findViewById(R.id.vpn_status_view_id);
			// below ICS the VPN entry is not shown, so later positions shift by one
			if (position >= 4 && !versionICE_CREAM_SANDWICH_OR_GREATER()) {
				position_of_click = position + 1;
				Click(position + 1);
			} else {
				position_of_click = position;
				Click(position);
			}
		}

	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Re-shows the header spinner on every scroll state change so scrolling cannot leave
			// it hidden.
			listHeaderLayout.findViewById(R.id.spinner).setVisibility(
					View.VISIBLE);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private void loadCountryCodes()
	{
		// Picks the language name sent to the country-code request: zh_CN gives simplified, zh_TW
		// or zh_HK gives traditional, and any other locale gives English.
		if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
		{
			WebManager.getInstance().loadCountryCodes(getActivity(), this,"chinese_simplified");
		}
		else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
		{
			WebManager.getInstance().loadCountryCodes(getActivity(), this,"chinese_traditional");
		}
		else if(Locale.getDefault().toString().equals("zh_HK") ||
				Locale.getDefault().toString().equals("zh_hk")){
			WebManager.getInstance().loadCountryCodes(getActivity(), this,"chinese_traditional");
		}
		else
		{
			WebManager.getInstance().loadCountryCodes(getActivity(), this,"english");
		}
	}

	public View.OnClickListener setListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.redButton:

					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					// With more than one back-stack entry the current fragment is popped; with one
					// or none the whole task goes to the background instead of finishing.
					int backStackCount = fm.getBackStackEntryCount();

					if (backStackCount > 1) {
						removeCurrentFragementFromStack();
					} else if (backStackCount == 1 || backStackCount == 0) {
						getActivity().moveTaskToBack(true);
					}
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * Maps a menu position to an action. Positions 1, 3, 7 and a disconnected VPN tap at 4 do
	 * nothing directly: they ask DataManager for the login status, and the real action runs later
	 * from processResponse through handleClick with the same position.
	 */
	public void Click(int position) {
		switch (position) {
		case 1:
			if (prefs.isUserLoggedIn()) {
				DataManager.getInstance().userLoginStatus(getActivity(), this);

			}
			break;
		case 2:
			if (prefs.isUserLoggedIn()) {
				myCallback.changeFragment(R.id.container,new SendBroadcastFragment(), "SendBroadcastFragment");
			}
			break;
		case 3:
			if (prefs.isUserLoggedIn()) {
				DataManager.getInstance().userLoginStatus(getActivity(), this);

			}
			break;
		case 4:
			 if (prefs.isUserLoggedIn()) {
				 // When already connected, the tap stops the VPN and repaints the tapped LED with
				 // the plain drawable; clearing the background first drops the previous drawable.
				 if (isVPNonnected()) {
				 StopVpn();
				 isVPNonnected = false;
				 vpnLed.setBackgroundResource(0);
				 vpnLed.setBackgroundResource(R.drawable.vpn_led_sm);
				 } else {
				 if (versionICE_CREAM_SANDWICH_OR_GREATER()) {
					 DataManager.getInstance().userLoginStatus(
							 getActivity(), this);
				 } else {
					 // Below Android 4.0 the VPN tap only shows an explanatory dialog.
					 Util.showDialog(
							 getActivity(),
							 "Not supported",
							 "VPN feature is available for Android version 4.0 and higher");

				 }
				 }

			 }
			break;
		case 5:
			if (prefs.isUserLoggedIn()) {
				// Set so the share-location screen can tell it was opened from the menu; onResume
				// clears it again.
				Util.isFromOptionMenu=true;
				myCallback.changeFragment(R.id.container,new ShareMyLocationFragment(),
						"ShareMyLocationFragment");
			}
			break;
		case 6:
			if (prefs.isUserLoggedIn()) {
				myCallback.changeFragment(R.id.container,new MyAccountFragment(),
						"MyAccountFragment");
			}
			break;
		case 7:
			if (prefs.isUserLoggedIn()) {
				DataManager.getInstance().userLoginStatus(getActivity(), this);
			}
			break;
		case 8:
			if (prefs.isUserLoggedIn()) {
				// Logout is refused while the user is engaged with a driver. Otherwise the VPN is
				// stopped, the server logout is sent, and the session teardown waits for its
				// BaseResponse in processResponse.
				if (!prefs.isUserEngagedWithDriver()) {
					myCallback.onLogout();
					StopVpn();
					WebManager.getInstance().logout(getActivity(), this);
					// Location sharing to watchers is stopped on the server with the uid and
					// current share token before the session ends.
					if (prefs.isUserSharingLocation()) {
						WebManager.getInstance()
								.stopShareLocationForWatcher(
										getActivity(),
										this,
										prefs.getUid(),
										prefs.getCurrentTokenForShareLocation());
					}
				} else {
					Util.showDialog(
							getActivity(),
							getResources().getString(
									R.string.popup_app_title),
							getResources()
									.getString(
											R.string.user_is_engaged));
				}
			} else {

				Util.showDialog(
						getActivity(),
						getResources().getString(
								R.string.popup_app_title),
						getResources().getString(
								R.string.not_logged_in));

			}
			break;
		case 11:

			// During an active order, the screen saved by its fragment tag is restored; an empty
			// or unrecognised tag falls back to the main screen, as does the case with no active
			// order.
			if (prefs.getOrderProcessStatus() && prefs.isUserLoggedIn()) {

				if (!prefs.getFragmentTag().equals("")) {
					if (prefs.getFragmentTag().equals(
							"CountDownTimerFragmentNew")) {
						myCallback.changeFragment(R.id.container,new CountDownTimerFragmentNew(),
								"CountDownTimerFragmentNew");
					} else if (prefs.getFragmentTag().equals(
							"TaxiLocatorFragment")) {
						myCallback.changeFragment(R.id.container,new TaxiLocatorFragment(),
								"TaxiLocatorFragment");
					}

					else if (prefs.getFragmentTag().equals("UserLocTrackerFragment")) {
						myCallback.changeFragment(R.id.container,new UserLocTrackerFragment(),
								"UserLocTrackerFragment");
					}

					else {

						myCallback.changeFragment(R.id.container,MainScreenFragment.getInstance(),
								"MainScreenFragment");
					}
				}else
				{
					myCallback.changeFragment(R.id.container,MainScreenFragment.getInstance(),
							"MainScreenFragment");
				}


			} else if (prefs.isUserLoggedIn()
					&& !prefs.getOrderProcessStatus()) {
				myCallback.changeFragment(R.id.container,MainScreenFragment.getInstance(),
						"MainScreenFragment");
			}


			break;
		case 12:
			if (prefs.isUserLoggedIn())
				myCallback.changeFragment(R.id.container,new HistoryRidesFragment(),
						"HistoryRidesFragment");

			break;

		}

	}
	
	@Override
	public void StopVpn() {
		// Does nothing below Android 4.0. Otherwise it clears the flag, repaints the LED, marks
		// the connected profile disconnected, and asks the bound service's management interface to
		// stop, skipping that step when the service is not bound.
		if (versionICE_CREAM_SANDWICH_OR_GREATER()) {
			isVPNonnected = false;
			setVpnLed(isVPNonnected);
			ProfileManager.setConntectedVpnProfileDisconnected(getActivity());
			if (mService != null && mService.getManagement() != null)
				mService.getManagement().stopVPN();
		}
	}
	@Override
	public <T> void processResponse(final T response) {
		// Handles answers from DataManager and WebManager. A BaseResponse is routed by its
		// response text, and a CountryCode array fills the shared list; other non-empty types are
		// ignored.
		if (response != null && response != "") {
			if (response instanceof BaseResponse) {
				BaseResponse logoutResponse = (BaseResponse) response;
				// SUCCESS and INVALID_USER both end the session: prefs reset, the login status
				// notification cleared, login screen opened and this activity finished.
				if (logoutResponse.getResponse().equals(
						Response.SUCCESS.name())
						|| logoutResponse.getResponse().equals(
								Response.INVALID_USER.name())) {
					// reset prefs and move to login screen.
					prefs.setUserSafeStatus(true);
					prefs.setUserLoginStatus(false);
					prefs.setSharingLocationStatus(false);
					// reset fragment name.
					prefs.setFragmentName("");
					// clear saved user details
					Util.setUserDetails(null);
					stopWatcherAlarmService(getActivity());

					LocationUtil.disableLocationService();
					// removed the notification on logout.
					Util.clearLoginStatusNotification(getActivity(), Util.LOGIN_STATUS_NOTIFICATION_ID);
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// Only an invalid-user answer also runs onLogout and StopVpn here and tags the
					// login intent with an extra; a normal logout already did both in Click.
					if (logoutResponse.getResponse().equals(
							Response.INVALID_USER.name())) {
						myCallback.onLogout();
						StopVpn();
						intent.putExtra("invalid_user_logout",
								"invalid_user_logout");
					}
					startActivity(intent);
					// Finishing the hosting activity removes the menu from the back stack once the
					// login screen is shown.
					getActivity().finish();
				} else if (logoutResponse.getResponse().equals("VALID_USER")) {
					handleClick(position_of_click);

				}
			}else if (response instanceof CountryCode[]){

				countryCodeList = (CountryCode[])response;
				if(countryCodeList != null) {
					// Example: 200 codes from the server give a 201-entry list whose index 0 is a
					// default CountryCode, with the server codes shifted to indices 1 to 200.
					Util.countryList = new CountryCode[countryCodeList.length + 1];
					Util.countryList[0] = new CountryCode();
					System.arraycopy(countryCodeList, 0, Util.countryList, 1, countryCodeList.length);
				}
			}
		} else {
			// A null or empty response is treated as the server not being reached.
			showMessage(R.string.server_not_contacted);
		}

	}

	private void clearLoginStatusNotification() {
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancel(Util.LOGIN_STATUS_NOTIFICATION_ID);
	}

	public boolean isVPNonnected() {
		return isVPNonnected;
	}

	public void setVPNonnected(boolean isVPNonnected) {
		this.isVPNonnected = isVPNonnected;
		// The LED is repainted only if the VPN row is currently on screen; setVpnLed returns early
		// otherwise.
		setVpnLed(isVPNonnected);
	}


	/**
	 * Writes a timer text into the VPN row and repaints its LED from the isVPNonnected field. Only
	 * the visible row view is updated, so an off-screen row is simply skipped.
	 */
	public void setVpnInfo(String time) {
		int wantedPosition = 3; // position of the VPN entry
		// Example: with the list at the top, first visible position 0 and one header give
		// firstPosition -1, so wantedChild is 3 - (-1) = 4, the row Click treats as position 4.
		int firstPosition = menuListView.getFirstVisiblePosition()
				- menuListView.getHeaderViewsCount(); // This is the same as
														// child #0
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild
		// will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild < 0 || wantedChild >= menuListView.getChildCount()) {
			Log.w("ListLog",
					"Unable to get view for desired position, because it's not being displayed on screen.");
			return;
		}
		View wantedView = menuListView.getChildAt(wantedChild);
		if (wantedView != null) {
			ListMenuAdapter.ViewHolder viewHolder = (ListMenuAdapter.ViewHolder) wantedView.getTag();
			if (viewHolder != null) {

			
				// Only a row whose status image is shown is updated.
				if (viewHolder.statusImage.getVisibility() == View.VISIBLE) {
					viewHolder.timerText.setText(time);
					viewHolder.statusImage.setBackgroundResource(0);
					if (isVPNonnected)
						viewHolder.statusImage
								.setBackgroundResource(R.drawable.vpn_led_grn_sm);
					else
						viewHolder.statusImage
								.setBackgroundResource(R.drawable.vpn_led_sm);
				}

			}
		}

	}

	/**
	 * Runs the action for a tap after the server confirmed VALID_USER. Positions 1 and 3 open
	 * activities, 4 starts a VPN connection, and 7 opens a text share; other positions do nothing
	 * here.
	 */
	public void handleClick(int position) {

		switch (position) {
		case 1:
			Intent intent=new Intent(getActivity(),PlacesTabActivity.class);
			getActivity().startActivity(intent);
			break;
		case 3:
			
			Intent intent_trans_add=new Intent(getActivity(),TranslateAddressActivity.class);
			getActivity().startActivity(intent_trans_add);
			break;
		case 4:
			connectToVpn();
			break;
		case 7:
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The shared text is three string resources joined by blank lines; the subject is left
			// empty.
			String shareText=new StringBuilder(String.valueOf(getActivity().getResources().getString(R.string.i_am_using_movebee))).append("\n\n")
					.append(getActivity().getResources().getString(R.string.mobile_app_at_google_play)).append("\n\n")
					.append(getActivity().getResources().getString(R.string.available_in_app_store)).toString();
			sharingIntent.putExtra(Intent.EXTRA_TEXT,shareText);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			// Started for a result with request code 100 through the fragment, so the result comes
			// back to this fragment's onActivityResult.
			startActivityForResult(sharingIntent, 100);
			
			break;

		}

	}
	/**
	 * Parses both strings as yyyy-MM-dd and reports true only when they give the same instant,
	 * which for this pattern means the same calendar day in the default time zone.
	 */
	public boolean isDatesAreSame(String previous_date,String current_date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = sdf.parse(previous_date);
			date2 = sdf.parse(current_date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if(date1.compareTo(date2)==0)
		{
			return true;
		}else
		{
			return false;	
		}
	}
	/**
	 * Same row lookup as setVpnInfo, but takes the state as an argument and leaves the timer text
	 * alone. It does nothing when the VPN row is scrolled off screen.
	 */
	public void setVpnLed(boolean isVpnConnected) {
		int wantedPosition = 3; // position of the VPN entry
		int firstPosition = menuListView.getFirstVisiblePosition()
				- menuListView.getHeaderViewsCount(); // This is the same as
														// child #0
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild
		// will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild < 0 || wantedChild >= menuListView.getChildCount()) {
			Log.w("ListLog",
					"Unable to get view for desired position, because it's not being displayed on screen.");
			return;
		}
		View wantedView = menuListView.getChildAt(wantedChild);
		if (wantedView != null) {
			ListMenuAdapter.ViewHolder viewHolder = (ListMenuAdapter.ViewHolder) wantedView.getTag();
			if (viewHolder != null) {

				if (viewHolder.statusImage.getVisibility() == View.VISIBLE) {
					viewHolder.statusImage.setBackgroundResource(0);
					if (isVpnConnected)
						viewHolder.statusImage.setBackgroundResource(R.drawable.vpn_led_grn_sm);
					else
						viewHolder.statusImage.setBackgroundResource(R.drawable.vpn_led_sm);
				}
			}
		}
	}

	private ProfileManager getPM() {
		return ProfileManager.getInstance(getActivity());
	}
	/**
	 * The profile must be saved in ProfileManager first, because LaunchVPN is given only its UUID
	 * and resolves the profile from that.
	 */
	private void startVPN(VpnProfile profile) {

		ProfileManager pm = getPM();
		pm.saveProfile(getActivity(), profile);
		Intent intent = new Intent(getActivity(), LaunchVPN.class);
		intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
		intent.setAction(Intent.ACTION_MAIN);
		getActivity().startActivity(intent);
	}
	/**
	 * Reads a JSON-serialised VpnProfile stored under "MyProfile" in the activity's private
	 * preferences. A missing key yields an empty string, which Gson parses to null, and that sends
	 * control to the config import.
	 */
	private void startVpn() {

		Toast.makeText(getActivity(), "connecting....", Toast.LENGTH_LONG)
				.show();

		SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = mPrefs.getString("MyProfile", "");
		VpnProfile profile = gson.fromJson(json, VpnProfile.class);

		if (profile != null) {
			startVPN(profile);

		} else {
			// no saved profile: reset defaults and import the bundled config
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// All default shared preferences are wiped before the bundled config is imported.
			prefs.edit().clear().commit();
			startImportConfig();
		}

	}

	private void startImportConfig() {

		String filedata = "";

		// The bundled client.ovpn asset is copied into the cache directory only once; later calls
		// reuse the existing copy.
		File f = new File(getActivity().getCacheDir() + "/myOvpns.ovpn");
		if (!f.exists()) {
			try {

				InputStream is = getActivity().getAssets().open("client.ovpn");

				// get the size of the file
				int size = is.available();

				// read the file into a byte array
				byte[] buffer = new byte[size];
				// The whole asset is read in one call into a buffer sized from available().
				is.read(buffer);
				is.close();

				// open a output stream to your destination file
				FileOutputStream fos = new FileOutputStream(f);

				// write your byte array to the file
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
				// Any failure while copying the asset is rethrown unchecked, so it is not silently
				// skipped.
				throw new RuntimeException(e);
			}
		}

		filedata = getActivity().getCacheDir() + "/myOvpns.ovpn";
		Intent startImport = new Intent(getActivity(), ConfigConverter.class);
		startImport.setAction("de.blinkt.openvpn.IMPORT_PROFILE");

		Uri uri = new Uri.Builder()
				.path(filedata)
				.scheme(ContentResolver.SCHEME_FILE).build();

		startImport.setData(uri);
		// Started through the activity, so its request code comes back to the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(startImport, LauncherActivity.REQUEST_CODE_VPN_IMPORT);

	}


	public void connectToVpn() {

		// Remaining VPN time is read from the stored VpnInfo as a base-10 number. Any positive
		// value starts the connection; "0" or a negative value shows the time-limit dialog
		// instead.
		VpnInfo vpnInfo = Util.deSerializeObject(getActivity());
		if (Long.parseLong(vpnInfo.getRemaining_time(), 10) > 0) {
			startVpn();

		} else {
			Util.showDialog(getActivity(), getString(R.string.vpn_time_limit),
					getString(R.string.vpn_time_message));
		}

	}
}
