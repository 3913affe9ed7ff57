/*
 * Wraps one private SharedPreferences file as typed getters and setters for login, order,
 * location-sharing and device-registration values that survive app restarts. The constructor opens
 * the file and creates a single editor that every setter reuses. Each setter puts its values and
 * then calls commit, which writes them before returning, so a getter called right afterwards sees
 * the new value. Getters fall back to "", false, 0 or 0L when a key was never written. The public
 * boolean fields and countryList are plain in-memory state on this instance and are never written
 * to the file.
 */
package com.pribenor.userapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pribenor.userapp.entity.CountryCode;

import java.util.Locale;

/**
 * Instances built with the same context share the stored file, because it is opened by name. The
 * public flag fields are per instance, so a flag set on one object is not visible through another.
 */
public class AppPreferences  {

	/**
	 * Every key below lives in this one file, so two keys with the same string would overwrite
	 * each other.
	 */
	public static final String APP_SHARED_PREFS = "com.pribenor.userapp.preference";

	/**
	 * Set only by the constructor and left null when the context passed in is null, so a non-null
	 * context is needed before any accessor is called.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Created once and shared by all setters; each setter commits before returning, so no edits
	 * stay pending between calls.
	 */
	private SharedPreferences.Editor preferenceEditor;

	/**
	 * These flags exist only in memory: they start false on every construction and are lost with
	 * the object, unlike the stored values.
	 */
	public boolean isSplashActivityCall = false;

	public boolean isDealSelected = false;

	public boolean isGCMRegisterd = false;

	public boolean isFromOptionMenu = false;
	public boolean isFromRegisterFragment = false;
	public boolean isCountryImageChecked = false;

	public boolean isLoggedViaGoogle = false;

	public boolean loggedInMessage = false;

	public boolean IS_FROM_TAXI_LOCATOR_FRAGMENT = false;

	public boolean BLOW_WHISTLE = false;

	public boolean isFromBookMyMapActivity = false;

	public boolean isBookmarkSelected = false; //Checking PickUp bookmark in Book frag is selected or not. 

	public boolean IS_ORDER_RECEIVE_WHEN_APP_IS_IN_BACKGROUND=false;

	/**
	 * This class never assigns the array, so it stays null until a caller sets it.
	 */
	public CountryCode[] countryList;

	private static final String GET_LOGIN_WITH="getLoginWith";

	private final String IS_USER_LOGGED_IN = "isUserLogin";

	private final String WATCH_USER_LOCATION_ALARM_STATUS = "watchLocationAlarmStatus";

	private final String DEVICE_ID = "device_id";

	private final String SELECTED_LOCALE = "selectedLocale";

	private final String ORDER_REQUEST_ID = "orderRequestId";

	private final String IS_USER_ENGAGED_WITH_DRIVER = "isUserEngagedWithDriver";

	private final String USER_SAFE_STATUS="isUserSafe";

	private final String COUNT_DOWN_FRAGMENT_STATE="countDownFragmentState";

	private final String TEMP_TOKEN = "tempToken";

	private final String CALL_CENTER_NUMBER = "callCenterNumber";

	/**
	 * MODE_PRIVATE limits the file to this app. The editor is derived from the same preferences
	 * object, so its commits are what the getters read.
	 */
	public AppPreferences(Context appContext) {
		if (appContext != null) {
			sharedPreferences = appContext.getSharedPreferences(
					APP_SHARED_PREFS, Context.MODE_PRIVATE);
			preferenceEditor = sharedPreferences.edit();
		}
	}

	/**
	 * Returns false until setUserEngagedWithDriver has stored a value.
	 */
	public boolean isUserEngagedWithDriver() {
		return this.sharedPreferences.getBoolean(IS_USER_ENGAGED_WITH_DRIVER,
				false);
	}

	public void setUserEngagedWithDriver(boolean status) {
		// commit writes synchronously on the calling thread and returns a success flag that this
		// method does not use.
		this.preferenceEditor.putBoolean(IS_USER_ENGAGED_WITH_DRIVER, status);
		this.preferenceEditor.commit();
	}

	/**
	 * Returns "" rather than null when no login method was saved, so callers can compare the
	 * result without a null check.
	 */
	public String getLoginWith(){
		return this.sharedPreferences.getString(GET_LOGIN_WITH, "");
	}

	public void setLoginWith(String status){
		this.preferenceEditor.putString(GET_LOGIN_WITH, status);
		this.preferenceEditor.commit();
	}

	/**
	 * Stored under TEMP_TOKEN, a different key from the session token written by saveUidAndToken,
	 * so neither call overwrites the other.
	 */
	public void setCurrentTokenForShareLocation(String tempToken){
		this.preferenceEditor.putString(TEMP_TOKEN, tempToken);
		this.preferenceEditor.commit();
	}
	
	public String getCurrentTokenForShareLocation(){
		return this.sharedPreferences.getString(TEMP_TOKEN, "");
	}
	
	/**
	 * UID and TOKEN are written together by saveUidAndToken and read back by getUid and getToken.
	 */
	private final String UID = "uid";

	private final String TOKEN = "token";

	/**
	 * Saves the login status of the user.
	 * 
	 * @param status
	 */
	public void setUserLoginStatus(boolean status) {
		this.preferenceEditor.putBoolean(IS_USER_LOGGED_IN, status);
		this.preferenceEditor.commit();
	}

	public void setUserSafeStatus(boolean status) {
		this.preferenceEditor.putBoolean(USER_SAFE_STATUS, status);
		this.preferenceEditor.commit();
	}

	public boolean isUserSafe() {
		return this.sharedPreferences.getBoolean(USER_SAFE_STATUS, false);
	}

	public void setCountDownTimerState(boolean status){
		this.preferenceEditor.putBoolean(COUNT_DOWN_FRAGMENT_STATE, status);
		this.preferenceEditor.commit();	
	}
	
	public boolean getCountDownTimerState(){
		return sharedPreferences.getBoolean(COUNT_DOWN_FRAGMENT_STATE, false);
	}

	/**
	 * Defaults to false, so a fresh install with no stored value reads as logged out.
	 */
	public boolean isUserLoggedIn() {
		return sharedPreferences.getBoolean(IS_USER_LOGGED_IN, false);
	}

	private final String USER_RECEIVE_LOCATION = "isUserReceiveLocation";

	/**
	 * Set this alarm status when user press take Taxi.
	 * 
	 * @param status
	 *            , True or False;
	 */
	public void setAlarmStatus(boolean status) {
		// The literal key "alarmStatus" has no constant and must match the one in isAlarmStarted;
		// if only one of them were changed, the getter would always return false.
		this.preferenceEditor.putBoolean("alarmStatus", status);
		this.preferenceEditor.commit();
	}

	/**
	 * Is alarm started or not.
	 * 
	 * @return True if alarm is already started. False otherwise.
	 */
	public boolean isAlarmStarted() {
		return sharedPreferences.getBoolean("alarmStatus", false);
	}

	/**
	 * Set this alarm status when user press Watch user Location.
	 * 
	 * @param status
	 *            , True or False;
	 */
	public void setWatchUserLocationAlarmStatus(boolean status) {
		this.preferenceEditor.putBoolean(WATCH_USER_LOCATION_ALARM_STATUS,
				status);
		this.preferenceEditor.commit();
	}

	/**
	 * Is alarm started or not.
	 * 
	 * @return True if Watch Alarm is started already. False otherwise.
	 */
	public boolean isWatchUserLocationAlarmStarted() {
		return sharedPreferences.getBoolean(WATCH_USER_LOCATION_ALARM_STATUS,
				false);
	}

	private final String USER_SHARING_LOCATION_STATUS = "sharingLocationStatus";

	/**
	 * Saves whether the user is sharing his location with other user.
	 * 
	 * @param status
	 */
	public void setSharingLocationStatus(boolean status) {
		this.preferenceEditor.putBoolean(USER_SHARING_LOCATION_STATUS, status);
		this.preferenceEditor.commit();
	}

	/**
	 * Check if user is sharing his location with other user.
	 * 
	 * @return true id user is already sharing location with other user. False
	 *         otherwise.
	 */
	public boolean isUserSharingLocation() {
		return sharedPreferences.getBoolean(USER_SHARING_LOCATION_STATUS,
				false);
	}

	private final String GCM_REGISTRATION_ID = "gcm_registration_id";

	/**
	 * This method saves the GCM registration id and the device id.
	 * 
	 * @param regId
	 * @param device_id
	 */

	public void rememberGcmRegistrationId(String regId,String device_id) {
		// Both strings go into a single commit, so they are written to the file together.
		this.preferenceEditor.putString(GCM_REGISTRATION_ID, regId);
		this.preferenceEditor.putString(DEVICE_ID, device_id);
		this.preferenceEditor.commit();
	}

	/**
	 * This method fetches the saved gcm registration id.
	 */

	public String getGcmRegistrationId() {
		return sharedPreferences.getString(GCM_REGISTRATION_ID, "");
	}

	public String getDeviceId() {
		return sharedPreferences.getString(DEVICE_ID, "");
	}
	/**
	 * Reads USER_RECEIVE_LOCATION, which is written by setLocationReceiveStatus.
	 */
	public boolean isUserReceiveLocation() {
		return sharedPreferences.getBoolean(USER_RECEIVE_LOCATION, false);
	}

	private final String WATCH_USER = "watch_user";

	private final String ACTION = "action";

	/**
	 * Saves the user id, his token and the call center number.
	 * 
	 * @param uid
	 * @param token
	 * @param callCenterNumber 
	 */

	public void saveUidAndToken(String uid, String token, String callCenterNumber) {

		// All three strings are committed together. A null argument is treated by the editor as a
		// removal, so the matching getter then returns its "" default.
		this.preferenceEditor.putString(UID, uid);
		this.preferenceEditor.putString(TOKEN, token);
		this.preferenceEditor.putString(CALL_CENTER_NUMBER, callCenterNumber);
		this.preferenceEditor.commit();
	}

	/**
	 * Get the token for user to be watched by watcher user.
	 * 
	 * @return token for that user.
	 */
	public String getTokenForWatcher() {
		// Reads WATCH_USER, which only saveTokenForWatcher writes.
		return this.sharedPreferences.getString(WATCH_USER, "");
	}

	/**
	 * Get the action. Which action is required.
	 * 
	 * @return action string.
	 */

	public String getAction() {
		// Wraps the stored string in a new String with the same content; the result is "" when no
		// action was saved.
		String action = new String(sharedPreferences.getString(ACTION, ""));
		return action;
	}

	/**
	 * Saves the token for user being watched by some other user.
	 * 
	 * @param token_for_watcher
	 * @param action
	 */

	public void saveTokenForWatcher(String token_for_watcher, String action) {
		// ACTION is also written by saveAction, so whichever of the two methods ran last decides
		// what getAction returns.
		this.preferenceEditor.putString(WATCH_USER, token_for_watcher);
		this.preferenceEditor.putString(ACTION, action);
		this.preferenceEditor.commit();
	}

	/**
	 * If the user is denoted for receiving the location from other user.
	 * 
	 * @param isUserReceiveLocation
	 *            Indicates whether the user is receiving location or not.
	 */
	public void setLocationReceiveStatus(boolean isUserReceiveLocation) {
		this.preferenceEditor.putBoolean(USER_RECEIVE_LOCATION,
				isUserReceiveLocation);
		this.preferenceEditor.commit();
	}

	public void saveAction(String action) {
		this.preferenceEditor.putString(ACTION, action);
		this.preferenceEditor.commit();
	}

	/**
	 * Store the selected locale by the user.
	 */
	public void saveSelectedLocale(Locale locale) {
		// Stores Locale.toString(), for example "en_US" for language en and country US, which
		// getCurrentLocale splits apart again.
		this.preferenceEditor.putString(SELECTED_LOCALE, locale.toString());
		this.preferenceEditor.commit();
	}

	public Locale getCurrentLocale() {
		// Splitting on "_" gives the language and country: "en_US" yields new Locale("en", "US"),
		// and "fr" yields new Locale("fr"). With nothing saved, "" splits into one empty part and
		// the result is new Locale(""). A third part, as in "en_US_POSIX", is ignored.
		String[] parts = sharedPreferences.getString(SELECTED_LOCALE, "").split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public String getUid() {
		// Starting at null means that if getString throws, for example ClassCastException when the
		// key holds a non-string, the stack trace is printed and null is returned instead of "".
		String uid = null;
		try {
			uid = new String(this.sharedPreferences.getString(UID, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	public String getToken() {
		String token = new String(sharedPreferences.getString(TOKEN, ""));
		return token;
	}
	public String getCallCenterNumber() {
		String callCenterNumber = new String(sharedPreferences.getString(CALL_CENTER_NUMBER, ""));
		return callCenterNumber;
	}
	public void saveOrderRequestId(String orderRequestId) {

		this.preferenceEditor.putString(ORDER_REQUEST_ID, orderRequestId);
		this.preferenceEditor.commit();

	}

	/**
	 * Returns "" when saveOrderRequestId has not been called.
	 */
	public String getOrderRequestId() {
		String orderRequestId = new String(sharedPreferences.getString(
				ORDER_REQUEST_ID, ""));
		return orderRequestId;
	}

	private final String IS_PROFILE_UPDATED = "IS_PROFILE_UPDATED";

	/**
	 * This setter is used for indication that whether profile of a user is
	 * updated or not.
	 * 
	 * @param isProfileUpdated
	 *            , which will be true if profile has been updated by user.
	 *            False otherwise.
	 */
	public void setProfileUpdateStatus(boolean isProfileUpdated) {
		this.preferenceEditor.putBoolean(IS_PROFILE_UPDATED, isProfileUpdated);
		this.preferenceEditor.commit();
	}

	/**
	 * This is a getter which tells us that whether the user profile is updated
	 * or not.
	 * 
	 * @return true if user profile is updated. False otherwise.
	 */
	public boolean isUserProfileUpdated() {
		return sharedPreferences.getBoolean(IS_PROFILE_UPDATED, false);
	}

	/**
	 * REMEMBER, EMAIL and PASSWORD are written together by rememberUserIdPassword and read back by
	 * isLoginRemeberChecked.
	 */
	private final String REMEMBER = "REMEMBER";

	private final String EMAIL = "EMAIL";

	private final String PASSWORD = "PASSWORD";

	/**
	 * This method saves the remember me option for email and password.
	 * 
	 * @param uEmail
	 * @param uPassword
	 * @param isNeedToRemember
	 */

	public void rememberUserIdPassword(String uEmail, String uPassword,
			boolean isNeedToRemember) {
		this.preferenceEditor.putString(EMAIL, uEmail);
		this.preferenceEditor.putString(PASSWORD, uPassword);
		this.preferenceEditor.putBoolean(REMEMBER, isNeedToRemember);
		this.preferenceEditor.commit();
	}

	/**
	 * 
	 * This method fetches the email, password, and remember status.
	 */
	public Object[] isLoginRemeberChecked() {
		// Fixed layout: index 0 is the email String, 1 the password String and 2 the remember
		// Boolean. With nothing saved the array is {"", "", false}, and callers must cast each
		// element.
		Object[] userLoginInfo = new Object[3];
		userLoginInfo[0] = new String(sharedPreferences.getString(EMAIL, ""));
		userLoginInfo[1] = new String(sharedPreferences.getString(PASSWORD, ""));
		userLoginInfo[2] = new Boolean(sharedPreferences
				.getBoolean(REMEMBER, false));
		return userLoginInfo;
	}

	private final String LAST_EMAIL = "LAST_EMAIL";

	private final String LAST_PASSWORD = "LAST_PASSWORD";

	/**
	 * getter for last logged in id and password.
	 * 
	 * @return lastEmail, and lastPassword, in array.
	 */

	public Object[] getLastLoginId() {
		// Index 0 holds the last email and index 1 the last password, both "" when unset. These
		// use different keys from the remember-me pair, so setLastLoginId and
		// rememberUserIdPassword never overwrite each other.
		Object[] userLoginInfo = new Object[2];
		userLoginInfo[0] = new String(sharedPreferences
				.getString(LAST_EMAIL, ""));
		userLoginInfo[1] = new String(sharedPreferences.getString(LAST_PASSWORD, ""));
		return userLoginInfo;
	}

	/**
	 * This setter is used to store the email, and password of previous user.
	 * 
	 * @param uEmail
	 * @param uPassword
	 */
	public void setLastLoginId(String uEmail, String uPassword) {
		this.preferenceEditor.putString(LAST_EMAIL, uEmail);
		this.preferenceEditor.putString(LAST_PASSWORD, uPassword);
		this.preferenceEditor.commit();
	}

	private final String ORDER_TYPE = "orderType";

	/**
	 * Sets the type of order.
	 * 
	 * @param orderType
	 */
	public void setOrderTypeStatus(int orderType) {
		this.preferenceEditor.putInt(ORDER_TYPE, orderType);
		this.preferenceEditor.commit();
	}

	/**
	 * Gets the order type status.
	 * 
	 * @return orderType, 0 if none has been saved.
	 */
	public Integer getOrderTypeStatus() {
		// getInt returns an int that is autoboxed into Integer, so the result is never null; 0
		// means no order type was saved.
		return sharedPreferences.getInt(ORDER_TYPE, 0);
	}

	private final String ORDER_PROCESS_STATUS = "orderProcessStatus";

	/**
	 * Setter if order is requested. Or order is not requested yet.
	 * 
	 * @param processStatus
	 */
	public void setOrderProcessStatus(boolean processStatus) {
		this.preferenceEditor.putBoolean(ORDER_PROCESS_STATUS, processStatus);
		this.preferenceEditor.commit();
	}

	/**
	 * Getter to check if order is in process or not.
	 * 
	 * @return True if order is in process. False otherwise.
	 */
	public boolean getOrderProcessStatus() {
		return sharedPreferences.getBoolean(ORDER_PROCESS_STATUS, false);
	}

	/**
	 * Saves the details of the accepted order.
	 * 
	 * @param driverLat
	 *            : Driver latitude.
	 * @param driverLng
	 *            . Driver longitude.
	 * @param taxi_license_plate
	 *            : To get the license number of the driver coming.
	 * @param mobile
	 *            : Mobile number.
	 */

	public void setAcceptedOrderDetails(String driverLat, String driverLng,
			String taxi_license_plate, String mobile) {

		// The four keys are literals with no constants, and getAcceptedOrderDetails reads the same
		// strings. Coordinates are kept as strings, not numbers.
		this.preferenceEditor.putString("driverLat", driverLat);
		this.preferenceEditor.putString("driverLng", driverLng);
		this.preferenceEditor.putString("taxi_license_plate",
				taxi_license_plate);
        this.preferenceEditor.putString("mobile",mobile);
		this.preferenceEditor.commit();
	}

	/**
	 * This method returns the saved details of the accepted order: driverLat
	 * at index 0, driverLng at 1, taxi_license_plate at 4 and mobile at 7.
	 * The other indexes stay null.
	 */

	public String[] getAcceptedOrderDetails() {

		String[] orderDetails = new String[8];

		// Each read falls back to "", so the four slots written here are never null.
		orderDetails[0] = new String(sharedPreferences.getString("driverLat",
				""));
		orderDetails[1] = new String(sharedPreferences.getString(
				"driverLng", ""));
		orderDetails[4] = new String(sharedPreferences.getString(
				"taxi_license_plate", ""));
		orderDetails[7] = new String(sharedPreferences.getString("mobile",""));
		return orderDetails;
	}

	private final String ORDER_EXPIRY_TIME = "orderExpiryTime";

	/**
	 * Set the expiry time of the order if user has scheduled the order.
	 * 
	 * @param orderExpiryTime
	 */
	public void setScheduleOrderExpiryTime(long orderExpiryTime) {
		// getScheduleOrderExpiryTime returns 0 when nothing was saved, so a stored 0 cannot be
		// told apart from an unset value.
		this.preferenceEditor.putLong(ORDER_EXPIRY_TIME, orderExpiryTime);
		this.preferenceEditor.commit();
	}

	/**
	 * Get the expiry time of the order if user has scheduled a order.
	 * 
	 * @return orderExpiryTime
	 */
	public long getScheduleOrderExpiryTime() {
		return sharedPreferences.getLong(ORDER_EXPIRY_TIME, 0l);
	}

	private final String ORDER_EXPIRY_TIME_INTERVAL = "orderExpiryTimeInterval";

	private final String FRAGMENT_TAG = "fragmentName";

	/**
	 * To set the fragment name which is to be popup on the screen.
	 * 
	 * @param fragmentName
	 */
	public void setFragmentName(String fragmentName) {
		// The setter and getFragmentTag have different names but share the FRAGMENT_TAG key.
		this.preferenceEditor.putString(FRAGMENT_TAG, fragmentName);
		this.preferenceEditor.commit();
	}

	/**
	 * Get the name of fragment to be popped on the screen.
	 */
	public String getFragmentTag() {
		return sharedPreferences.getString(FRAGMENT_TAG, "");
	}

	private final String ORDER_RECEIVE_STATUS = "orderReceiveStatus";

	/**
	 * Sets whether the user has received the order successfully.
	 * 
	 * @param orderReceiveStatus
	 */

	public void setOrderReceiveStatus(boolean orderReceiveStatus) {
		this.preferenceEditor.putBoolean(ORDER_RECEIVE_STATUS,
				orderReceiveStatus);
		this.preferenceEditor.commit();
	}

	/**
	 * Gets the order receive status, whether the order being scheduled is
	 * received successfully or not.
	 */
	public boolean getOrderReceiveStatus() {
		// Defaults to false when setOrderReceiveStatus has not been called.
		return this.sharedPreferences.getBoolean(ORDER_RECEIVE_STATUS, false);
	}

	private final String PLACE_SEARCH = "PLACE_SEARCH";

	/**
	 * Saves the place search status.
	 * 
	 * @param placeSearch
	 */

	public void setPlaceSearchStatus(boolean placeSearch) {
		// Read back by getPlaceSearchStatus, which defaults to false.
		this.preferenceEditor.putBoolean(PLACE_SEARCH, placeSearch);
		this.preferenceEditor.commit();

	}

	public boolean getPlaceSearchStatus() {
		return sharedPreferences.getBoolean(PLACE_SEARCH, false);
	}

	/**
	 * Saves the registration id and device id, then broadcasts the
	 * registration id as message.
	 */
	public void displayMessage(Context context, String gcmRegistrationId,
			String device_id) {
		// The id is saved before broadcasting, and commit finishes before sendBroadcast runs, so a
		// receiver calling getGcmRegistrationId sees the new value. The intent carries only the
		// registration id, under the extra "message"; device_id is stored but not sent.
		rememberGcmRegistrationId(gcmRegistrationId,device_id);
		Intent intent = new Intent("com.pribenor.userapp.DISPLAY_MESSAGE");
		intent.putExtra("message", gcmRegistrationId);
		context.sendBroadcast(intent);
	}
}
