/*
 * Builds and sends the app's remote requests. Each public method puts its arguments into a
 * string-keyed parameter map, often adding the uid, token and device token read through
 * AppPreferences. It then creates an HttpTask that names the response class to parse, a base
 * address and an endpoint method, and executes it with that map. None of the methods returns
 * parsed data: some attach the calling fragment with setFragment, some pass an int request id, and
 * a few return the started task to the caller. A DatabaseManager and a WebManager inherit every
 * method and are handed out by the two getInstance overloads.
 */
package com.pribenor.userapp.web;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pribenor.userapp.entity.AboardResponse;
import com.pribenor.userapp.entity.AddressLocations;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.CancelOrder;
import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.entity.DistanceInfo;
import com.pribenor.userapp.entity.FacebookResponse;
import com.pribenor.userapp.entity.GoogleResponse;
import com.pribenor.userapp.entity.GoogleUser;
import com.pribenor.userapp.entity.ImageResults;
import com.pribenor.userapp.entity.MyRide;
import com.pribenor.userapp.entity.OrderRequestStatus;
import com.pribenor.userapp.entity.OrderResponseStatus;
import com.pribenor.userapp.entity.PasswordResponse;
import com.pribenor.userapp.entity.RegUser;
import com.pribenor.userapp.entity.Results;
import com.pribenor.userapp.entity.ShareLocationResponse;
import com.pribenor.userapp.entity.TaxiLocationResponse;
import com.pribenor.userapp.entity.TaxiResponse;
import com.pribenor.userapp.entity.UpdateLocationResponse;
import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.entity.WatchUserLocationResponse;
import com.pribenor.userapp.facebook.FacebookUser;
import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Constants;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.core.HttpTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract, so only the two subclasses are ever created here. Implementing Constants lets its
 * constant names be used without qualification.
 */
public abstract class DataManager implements Constants {

	/**
	 * Created on the first getInstance(Context) call and then kept in this static field, so every
	 * later caller shares the same object.
	 */
	private static DatabaseManager SAMDATABASEMANAGER;
	/**
	 * Created on the first getInstance() call and shared the same way. It is a different object
	 * from the database one, even though both expose the same request methods.
	 */
	private static WebManager SAMWEBMANAGER;

	/**
	 * Sent as the progress flag to most tasks. The order-status, driver-location, tracking and
	 * device-token calls pass false instead.
	 */
	private static final boolean SHOW_PROGRESS_BAR = true;
	/**
	 * Sent as country_id for Facebook and Google sign-ups, in place of a country taken from the
	 * user object.
	 */
	private static final int DEFAULT_COUNTRY_ID = 0;

	/**
	 * To get database repository for data
	 */
	public static DataManager getInstance(Context context) {
		// The context argument is never read; it only tells this overload apart from the web one.
		if (SAMDATABASEMANAGER == null) {
			SAMDATABASEMANAGER = new DatabaseManager();
		}
		return SAMDATABASEMANAGER;
	}

	/**
	 * To get web repository for data
	 */
	public static DataManager getInstance() {
		if (SAMWEBMANAGER == null) {
			SAMWEBMANAGER = new WebManager();
		}
		return SAMWEBMANAGER;
	}

	public void loadHistoryRides(FragmentActivity context,
			CommonBaseFragment fragment) {
		// Sends only the session trio of uid, token and device token; the server works out which
		// user's rides to list.
		Map<String, Object> params = new HashMap<>();
		// Each put builds a new AppPreferences over the same context, so the stored values are
		// read at call time. A call made before login sends whatever is stored at that moment.
		params.put("uid", new AppPreferences(context).getUid());
		params.put("token", new AppPreferences(context).getToken());
		params.put("device_token", new AppPreferences(context).getGcmRegistrationId());

		// The response is parsed as an array of MyRide, so the endpoint is expected to return a
		// list rather than a single object.
		HttpTask<MyRide[]> historyRidesTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				MyRide[].class, "get_myrides", SHOW_PROGRESS_BAR);
		// The fragment is attached before execute. Every method here that takes a fragment keeps
		// this order.
		historyRidesTask.setFragment(fragment);
		historyRidesTask.execute(params);
	}

	// Registration related api
	public void registerUser(FragmentActivity context,
			CommonBaseFragment fragment, RegUser user,
			String gcmRegistrationId, String deviceId) {
		// Registration sends no session token because the user has none yet. The "A" device_type
		// goes with every registration and login call.
		Map<String, Object> params = new HashMap<>();
		params.put("firstname", user.getFirst_name());
		params.put("lastname", user.getLast_name());
		params.put("mobile", user.getMobile());
		params.put("email", user.getCustomer_email());
		params.put("password", user.getPassword());
		params.put("country_id", user.getCountry_id());
		params.put("device_token", gcmRegistrationId);
		params.put("device_id", deviceId);
		params.put("device_type", "A");

		HttpTask<BaseResponse> registerUserTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "userRegSuccess", SHOW_PROGRESS_BAR);
		registerUserTask.setFragment(fragment);
		registerUserTask.execute(params);
	}

	/**
	 * Posts to the same userRegSuccess endpoint as registerUser but parses a FacebookResponse. The
	 * mobile is generated by Util.getRandomMobileNumber and the country is fixed at
	 * DEFAULT_COUNTRY_ID, rather than being taken from the user.
	 */
	public void registerFacbookUser(FragmentActivity context,
			CommonBaseFragment fragment, FacebookUser user,
			String gcmRegistrationId, String deviceId) {
		Map<String, Object> params = new HashMap<>();
		params.put("firstname", user.getFirst_name());
		params.put("lastname", user.getLast_name());
		params.put("mobile", Util.getRandomMobileNumber());
		params.put("email", user.getEmail());
		params.put("password", user.getPassword());
		params.put("country_id", DEFAULT_COUNTRY_ID);
		params.put("device_token", gcmRegistrationId);
		params.put("device_id", deviceId);
		params.put("device_type", "A");

		HttpTask<FacebookResponse> registerFacebookUserTask = new HttpTask<>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				FacebookResponse.class, "userRegSuccess", SHOW_PROGRESS_BAR);
		registerFacebookUserTask.setFragment(fragment);
		registerFacebookUserTask.execute(params);
	}

	/**
	 * Same shape as the Facebook sign-up, but names come from the GoogleUser getters and the reply
	 * is parsed as GoogleResponse.
	 */
	public void registerGoogleUser(FragmentActivity context,
			CommonBaseFragment fragment, GoogleUser googleUser,
			String gcmRegistrationId, String deviceId) {
		Map<String, Object> params = new HashMap<>();
		params.put("firstname", googleUser.getFirstName());
		params.put("lastname", googleUser.getLastName());
		params.put("mobile", Util.getRandomMobileNumber());
		params.put("email", googleUser.getEmail());
		params.put("password", googleUser.getPassword());
		params.put("country_id", DEFAULT_COUNTRY_ID);
		params.put("device_token", gcmRegistrationId);
		params.put("device_id", deviceId);
		params.put("device_type", "A");

		HttpTask<GoogleResponse> registerGoogleUserTask = new HttpTask<>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				GoogleResponse.class, "userRegSuccess", SHOW_PROGRESS_BAR);
		registerGoogleUserTask.setFragment(fragment);
		registerGoogleUserTask.execute(params);

	}

	public void loginUserCheck(FragmentActivity context,
			CommonBaseFragment fragment, String emailId,
			String password, String gcmRegistrationId, String deviceId,
			boolean google_fb_auth) {
		Map<String, Object> params = new HashMap<>();
		params.put("email", emailId);
		params.put("password", password);
		params.put("device_token", gcmRegistrationId);
		params.put("device_id", deviceId);
		params.put("device_type", "A");
		// The server receives an int rather than a boolean, so true becomes 1 and false becomes 0.
		params.put("google_fb_auth", google_fb_auth ? 1 : 0);
		HttpTask<BaseResponse> loginTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "UserloginChk", SHOW_PROGRESS_BAR);
		loginTask.setFragment(fragment);
		loginTask.execute(params);
	}

	public void getForgotPassword(FragmentActivity context,
			CommonBaseFragment fragment, String recipientEmail) {
		// Only the recipient address is sent, with no session fields, so this works while the user
		// is logged out.
		Map<String, Object> params = new HashMap<>();
		params.put("recipient", recipientEmail);
		HttpTask<PasswordResponse> getPasswordTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				PasswordResponse.class, "get_forgot_password", SHOW_PROGRESS_BAR);
		getPasswordTask.setFragment(fragment);
		getPasswordTask.execute(params);
	}

	public void loadCountryCodes(FragmentActivity context,
			CommonBaseFragment fragment, String langType) {
		Map<String, Object> params = new HashMap<>();
		// The language code is passed through unchanged; the caller decides which language the
		// country names come back in.
		params.put("lang_type", langType);

		HttpTask<CountryCode[]> loadCountryTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				CountryCode[].class, "get_country_code", SHOW_PROGRESS_BAR);
		loadCountryTask.setFragment(fragment);
		loadCountryTask.execute(params);
	}

	public void dynamicPriceModification(FragmentActivity context,
			CommonBaseFragment fragment,
			AddressLocations selectedAddressInfo) {
		Map<String, Object> params = new HashMap<>();
		// The uid and token come from the AddressLocations object, not from AppPreferences as in
		// most other calls.
		params.put("uid", selectedAddressInfo.getUid());
		params.put("token", selectedAddressInfo.getToken());
		// Each end of the trip is sent twice: as a readable address that Util.getAddress resolves
		// from the coordinates, and as the raw coordinates. The address lookup runs on the calling
		// thread before the task is created.
		params.put("pickuplocation",
				Util.getAddress(context,
						selectedAddressInfo.getPickup_title_lat(),
						selectedAddressInfo.getPickup_title_long()));
		params.put("pickup_title_lat",selectedAddressInfo.getPickup_title_lat());
		params.put("pickup_title_long",selectedAddressInfo.getPickup_title_long());
		params.put("destination_address",
				Util.getAddress(context, selectedAddressInfo.getDest_title_lat(),
						selectedAddressInfo.getDest_title_long()));
		params.put("dest_title_lat",selectedAddressInfo.getDest_title_lat());
		params.put("dest_title_long",selectedAddressInfo.getDest_title_long());

		// The reply is parsed as an array of TaxiResponse, one entry per element the server
		// returns.
		HttpTask<TaxiResponse[]> orderInitiatingTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				TaxiResponse[].class, "get_dynamic_pricing_modification_modification",
				SHOW_PROGRESS_BAR);
		orderInitiatingTask.setFragment(fragment);
		orderInitiatingTask.execute(params);

	}

	public void placeOrderRequest(FragmentActivity context,
			CommonBaseFragment fragment, TaxiResponse taxiResponse,
			String addvalueAmount,String selectedFixedPriceDeal) {
		// A fixed-price deal and an added amount are mutually exclusive. With the deal null and
		// the amount "5", the request sends "" and "5". With the deal "X" and the amount "5", it
		// sends "X" and "0".
		if (selectedFixedPriceDeal == null)
			selectedFixedPriceDeal = "";
		else
			addvalueAmount="0";
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("token", new AppPreferences(context).getToken());
		params.put("device_token",new AppPreferences(context).getGcmRegistrationId());
		// Only the service fee id is read from taxiResponse, and a null taxiResponse throws here
		// before any request is made.
		params.put("sf_id", taxiResponse.getService_fee_id());
		params.put("addvalue_amount", addvalueAmount);
		params.put("fixed_price_location", selectedFixedPriceDeal);

		HttpTask<OrderRequestStatus> placeOrderTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				OrderRequestStatus.class, "place_Order_Request",
				SHOW_PROGRESS_BAR);
		placeOrderTask.setFragment(fragment);
		placeOrderTask.execute(params);

	}

	public void placeOrderRequest(FragmentActivity context,
			CommonBaseFragment fragment, TaxiResponse taxiResponse,
			String addvalueAmount, String selectedFixedPriceDeal,String order_time,String expiry_time,int isSchedule) {
		// The scheduled overload applies the same deal-or-amount rule. It also adds the order and
		// expiry times and the isSchedule flag, and it posts to the second service base that the
		// order-flow calls share.
		if (selectedFixedPriceDeal == null)
			selectedFixedPriceDeal = "";
		else
			addvalueAmount="0";
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("token", new AppPreferences(context).getToken());
		params.put("device_token",new AppPreferences(context).getGcmRegistrationId());
		params.put("sf_id", taxiResponse.getService_fee_id());
		params.put("addvalue_amount", addvalueAmount);
		params.put("fixed_price_location", selectedFixedPriceDeal);
		params.put("order_time", order_time);
		params.put("expiry_time",expiry_time);
		params.put("isSchedule",isSchedule);
		// The tunnel field is always this literal. Callers of this overload cannot choose it.
		params.put("tunnel","No Preference");
		HttpTask<OrderRequestStatus> placeOrderTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservicep/",
				OrderRequestStatus.class, "place_Order_Request",
				SHOW_PROGRESS_BAR);
		placeOrderTask.setFragment(fragment);
		placeOrderTask.execute(params);

	}

	public HttpTask<OrderRequestStatus> getOrderCurrentStatus(FragmentActivity context,
			CommonBaseFragment fragment, String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("order_request_id", orderRequestId);
		// No progress bar is shown. The task is returned so the caller can keep a reference to the
		// running request.
		HttpTask<OrderRequestStatus> orderStatusTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservicep/",
				OrderRequestStatus.class, "order_current_status", false);
		orderStatusTask.setFragment(fragment);
		orderStatusTask.execute(params);
		return orderStatusTask;
	}

	/**
	 * Never assigned in this class and private, so every task that receives it gets the default
	 * value 0.
	 */
	private int REQUEST_ID;

	/**
	 * Takes a plain Context and attaches no fragment, so it can run without an activity. It is
	 * identified only by REQUEST_ID, which is 0.
	 */
	public HttpTask<OrderRequestStatus> getOrderCurrentStatus(Context context,
			String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("order_request_id", orderRequestId);
		HttpTask<OrderRequestStatus> orderStatusTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservicep/",
				OrderRequestStatus.class, "order_current_status", false,REQUEST_ID);
		orderStatusTask.execute(params);
		return orderStatusTask;
	}

	public void cancelOrder(FragmentActivity context,
			CommonBaseFragment fragment, String orderReqId) {
		Map<String, Object> params = new HashMap<>();
		params.put("order_req_id",orderReqId);

		// The literal true equals SHOW_PROGRESS_BAR, so cancelling shows progress like the other
		// user-driven calls.
		HttpTask<CancelOrder> cancelOrderTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservicep/",
				CancelOrder.class, "cancel_order", true);
		cancelOrderTask.setFragment(fragment);
		cancelOrderTask.execute(params);

	}

	/**
	 * Attaches neither a fragment nor a request id. It parses OrderResponseStatus from
	 * get_order_status, unlike the OrderRequestStatus endpoints above.
	 */
	public void getOrderStatus(FragmentActivity context, String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("order_request_id", orderRequestId);
		params.put("token", new AppPreferences(context).getToken());
		HttpTask<OrderResponseStatus> orderStatusTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				OrderResponseStatus.class, "get_order_status",
				SHOW_PROGRESS_BAR);
		orderStatusTask.execute(params);
	}

	public void getUserDetails(FragmentActivity context,
			CommonBaseFragment fragment) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("token", new AppPreferences(context).getToken());
		params.put("device_token",new AppPreferences(context).getGcmRegistrationId());

		// Parsed as RegUser, the same type that updateUserDetails later sends back.
		HttpTask<RegUser> getUserTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				RegUser.class, "get_customer_info", SHOW_PROGRESS_BAR);
		getUserTask.setFragment(fragment);
		getUserTask.execute(params);
	}

	public void updateUserDetails(FragmentActivity context,
			CommonBaseFragment fragment,
			RegUser regUserResponse, boolean google_fb_auth) {
		// Logged at error level on every call, with the fixed tag.
		Log.e("RideApp GCM", "updateUserDetails method is called");
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("token", new AppPreferences(context).getToken());
		// The keys differ from those used in registration: first_name, last_name and
		// customer_email instead of firstname, lastname and email. The backend endpoints must be
		// matched key for key.
		params.put("first_name", regUserResponse.getFirst_name());
		params.put("last_name", regUserResponse.getLast_name());
		params.put("mobile", regUserResponse.getMobile());
		params.put("customer_email", regUserResponse.getCustomer_email());
		params.put("password", regUserResponse.getPassword());
		params.put("country_id", regUserResponse.getCountry_id());
		params.put("google_fb_auth", google_fb_auth ? 1 : 0);

		HttpTask<BaseResponse> updateUserTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "set_customer_info", SHOW_PROGRESS_BAR);
		updateUserTask.setFragment(fragment);
		updateUserTask.execute(params);
	}

	public void moveAlert(FragmentActivity context,
			CommonBaseFragment fragment, double currentLatitude,
			double currentLongitude, String uid) {

		Map<String, Object> params = new HashMap<>();
		// The uid comes from the caller rather than from preferences, and no session token is
		// sent.
		params.put("uid", uid);
		params.put("latitude", currentLatitude);
		params.put("longitude", currentLongitude);
		params.put("device_token",new AppPreferences(context).getGcmRegistrationId());
		HttpTask<BaseResponse> moveCarAlert = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "moveCarAlert", SHOW_PROGRESS_BAR);
		moveCarAlert.setFragment(fragment);
		moveCarAlert.execute(params);

	}
	
	/**
	 * Takes a plain Context, attaches no fragment and passes REQUEST_ID (0) as the request id.
	 */
	public void ratingUserTrust(Context context, String broadcast_id,
			String rate) {

		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("broadcast_id", broadcast_id);
		params.put("rate", rate);

		HttpTask<BaseResponse> ratingUserAlert = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "ratingUserTrust", SHOW_PROGRESS_BAR,REQUEST_ID);
		ratingUserAlert.execute(params);

	}

	/**
	 * Takes longitude before latitude, the reverse of moveAlert, so callers must watch the order.
	 * The keys still map each value correctly.
	 */
	public HttpTask<UpdateLocationResponse> trackUserLocation(
			Context context, double longitude, double latitude) {
		
		Map<String, Object> params = new HashMap<>();
		
		params.put("uid", new AppPreferences(context).getUid());
		params.put("device_token",new AppPreferences(context).getGcmRegistrationId());
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		// No progress bar, and the task is returned to the caller. The uid and device token are
		// read from preferences at call time.
		HttpTask<UpdateLocationResponse> trackingUserAlert = new HttpTask<>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				UpdateLocationResponse.class, "updateUserLocation", false,REQUEST_ID);
		trackingUserAlert.execute(params);
		return trackingUserAlert;

	}

	public void startShareLocationForWatcher(FragmentActivity context,
			CommonBaseFragment fragment, String uid,
			double currentLatitude, double currentLongitude, String token) {
		// Both uid and token are supplied by the caller rather than read from preferences.
		Map<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("latitude", currentLatitude);
		params.put("longitude", currentLongitude);

		HttpTask<ShareLocationResponse> startShareLocationTask = new HttpTask<ShareLocationResponse>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				ShareLocationResponse.class,
				"start_sharing_location_for_watcher", SHOW_PROGRESS_BAR);
		startShareLocationTask.setFragment(fragment);
		startShareLocationTask.execute(params);
	}

	/**
	 * Overload resolution picks this version whenever the argument's static type is
	 * FragmentActivity, because it is the more specific match.
	 */
	public void stopShareLocationForWatcher(FragmentActivity context,
			CommonBaseFragment fragment, String uid, String token) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", token);

		HttpTask<ShareLocationResponse> stopShareLocationTask = new HttpTask<ShareLocationResponse>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				ShareLocationResponse.class, "stop_sharing_location_for_watcher",
				SHOW_PROGRESS_BAR);
		stopShareLocationTask.setFragment(fragment);
		stopShareLocationTask.execute(params);
	}
	
	/**
	 * Chosen when only a Context is statically known. Unlike the other overload, it passes request
	 * id 1 as well as attaching the fragment.
	 */
	public void stopShareLocationForWatcher(Context context,
			CommonBaseFragment fragment, String uid, String token) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", token);

		HttpTask<ShareLocationResponse> stopShareLocationTask = new HttpTask<ShareLocationResponse>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				ShareLocationResponse.class, "stop_sharing_location_for_watcher",
				SHOW_PROGRESS_BAR,1);
		stopShareLocationTask.setFragment(fragment);
		stopShareLocationTask.execute(params);
	}

	public void getSharerLocation(FragmentActivity context,
			CommonBaseFragment fragment, String token,
			boolean isProgressBarShow) {
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);

		// The progress flag comes from the caller, so the same call can run with or without a
		// visible indicator.
		HttpTask<WatchUserLocationResponse> getSharerLocationTask = new HttpTask<WatchUserLocationResponse>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				WatchUserLocationResponse.class,
				"get_shared_location_for_watcher", isProgressBarShow);
		getSharerLocationTask.setFragment(fragment);
		getSharerLocationTask.execute(params);
	}

	public void getDriverCurrentLocation(FragmentActivity context,
			CommonBaseFragment fragment, String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("order_req_id", orderRequestId);

		// No progress bar is shown. The order id is sent under order_req_id, which is a different
		// key from aboardUser.
		HttpTask<TaxiLocationResponse> getDriverLocationTask = new HttpTask<>(
				context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				TaxiLocationResponse.class, "driver_current_location", false);
		getDriverLocationTask.setFragment(fragment);
		getDriverLocationTask.execute(params);

	}

	public void aboardUser(FragmentActivity context,
			CommonBaseFragment fragment, String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		// The order request id is sent under the key order_id.
		params.put("order_id", orderRequestId);
		HttpTask<AboardResponse> aboardUserTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				AboardResponse.class, "userAboard", SHOW_PROGRESS_BAR);
		aboardUserTask.setFragment(fragment);
		aboardUserTask.execute(params);
	}

	public void safeUser(FragmentActivity context,
			CommonBaseFragment fragment, String orderRequestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("order_id", orderRequestId);
		// Requires the accepted-order details array to have at least five entries and a non-null
		// element at index 4. Otherwise the call throws before any request is made.
		params.put("taxi_number", new AppPreferences(context).getAcceptedOrderDetails()[4].toString());
		HttpTask<BaseResponse> safeUserTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservicep/",
				BaseResponse.class, "resetUserAppSafely", SHOW_PROGRESS_BAR);
		safeUserTask.setFragment(fragment);
		safeUserTask.execute(params);
	}

	public void getDistance(FragmentActivity context,
			CommonBaseFragment fragment, String startAddress,
			String destAddress) {
		// The query goes to the public Google Maps Directions API, with "json" as the method,
		// which selects the JSON response format. The origin and destination are free-text
		// addresses.
		Map<String, Object> params = new HashMap<>();
		params.put("origin", startAddress);
		params.put("destination", destAddress);
		params.put("sensor", false);
		HttpTask<DistanceInfo> distanceInfoTask = new HttpTask<DistanceInfo>(
				context, "http://maps.googleapis.com/maps/api/directions/",
				DistanceInfo.class, "json", SHOW_PROGRESS_BAR);
		distanceInfoTask.setFragment(fragment);
		distanceInfoTask.execute(params);
	}
	
	/**
	 * This call is sent with no uid or token. Its id key is spelled deviceId, unlike the device_id
	 * used in registration and login.
	 */
	public void saveUserDeviceToken(Context context, String gcmRegistrationId, String deviceId) {
		Map<String, Object> params = new HashMap<>();
		params.put("device_token", gcmRegistrationId);
		params.put("deviceId", deviceId);
		// The user_type literal is sent unchanged on every call.
		params.put("user_type","AU");
		HttpTask<BaseResponse> saveUserTokenTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "set_user_device_info", false,REQUEST_ID);
		saveUserTokenTask.execute(params);
	}

	public void logout(FragmentActivity context, CommonBaseFragment fragment) {
		Map<String, Object> params = new HashMap<>();
		// Sends the uid and device token but no session token.
		params.put("uid", new AppPreferences(context).getUid());
		params.put("device_token", new AppPreferences(context).getGcmRegistrationId());

		HttpTask<BaseResponse> logoutTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "logOutUser", SHOW_PROGRESS_BAR);
		logoutTask.setFragment(fragment);
		logoutTask.execute(params);

	}
	
	/**
	 * The caller supplies the base address, the progress flag and the request id, so the same
	 * request can target different wiki hosts.
	 */
	public void getPlace(Context context, double latitude, double longitude,String url,boolean progressBar, int reqId) {
		Map<String, Object> params = new HashMap<>();
		params.put("action", "query");
		params.put("list", "geosearch");
		params.put("format", "json");
		// Coordinates are joined with a pipe, so latitude 22.3 and longitude 114.2 become
		// "22.3|114.2".
		params.put("gscoord",latitude+"|"+longitude);
		// Asks the MediaWiki geosearch module for pages around the point, within the gsradius and
		// capped at gslimit results.
		params.put("gsradius", 10000);
		params.put("continue", "");
		params.put("gslimit", 500);

		HttpTask<Results> placesTask = new HttpTask<>(context,
				url,
				Results.class, "api.php", progressBar,reqId);
		placesTask.execute(params);

	}
	
	public void getSearchPlace(Context context, String title,int limit, Activity activity) {
		Map<String, Object> params = new HashMap<>();
		params.put("action", "query");
		// Uses the MediaWiki prefix search, with pssearch as the title prefix and pslimit capping
		// the number of results.
		params.put("list", "prefixsearch");
		params.put("format", "json");
		params.put("pssearch", title);
		params.put("pslimit", limit);
		
		// Reads the locale from the current resource configuration. A Chinese language code
		// switches the request to the zh wiki host; every other language uses the en host.
		Locale current = context.getResources().getConfiguration().locale;
		String language = current.getLanguage();
		String url = "http://en.wikipedia.org/w/";
		if(language.equals("zh") || language.equals("zh_CN") || language.equals("zh_TW")){
			url = "http://zh.wikipedia.org/w/";
		}
		
		HttpTask<ImageResults> searchTask = new HttpTask<>(context,
				url,
				ImageResults.class, "api.php", SHOW_PROGRESS_BAR,REQUEST_ID);
		searchTask.execute(params);

	}

	public void getVpnInfo(Activity context,
			CommonBaseFragment CommonBaseFragment) {
		// No parameters are sent. The reply of the getSystemDate endpoint is parsed as VpnInfo,
		// and a fixed request id is passed.
		Map<String, Object> params = new HashMap<>();

		HttpTask<VpnInfo> logoutTask = new HttpTask<>(context,
				"http://dev.rideservice.example/Operator/index.php/webservicep/",
				VpnInfo.class, "getSystemDate",
				SHOW_PROGRESS_BAR, 22);
		logoutTask.setFragment(CommonBaseFragment);
		logoutTask.execute(params);
				
	}

	/**
	 * Accepts a plain Context but still attaches the fragment, and it also passes REQUEST_ID (0).
	 */
	public void userLoginStatus(Context context,
			CommonBaseFragment fragment) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", new AppPreferences(context).getUid());
		params.put("device_token", new AppPreferences(context).getGcmRegistrationId());
		HttpTask<BaseResponse> loginStatusTask = new HttpTask<>(context,
				"https://dev.rideservice.example/Operator/index.php/webservice/",
				BaseResponse.class, "userLoginStatus", SHOW_PROGRESS_BAR,REQUEST_ID);
		loginStatusTask.setFragment(fragment);
		loginStatusTask.execute(params);
	}
}
