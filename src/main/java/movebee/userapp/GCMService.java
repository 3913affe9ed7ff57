/*
 * Runs as an IntentService, so each start is handled in turn on one worker thread. A start with
 * ACTION_REGISTER registers with Google Cloud Messaging and records the id through AppPreferences
 * and Util. It then posts the device token to the server from the main thread. Any other start is
 * read as a push message and dispatched by its keys: broadcast_id opens the whistle alert,
 * taxi_license_plate stores the accepted order and notifies, and anything else shows the plain
 * message screen.
 */
package movebee.userapp;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pribenor.userapp.ShowReceivedNotificationActivity;
import com.pribenor.userapp.WhistleAlertActivity;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;

import java.io.IOException;

/**
 * Registers the device for push messages (ACTION_REGISTER) and handles every other start as a
 * push message whose string extras are the message data.
 */
public class GCMService extends IntentService {

	private static final String TAG = GCMService.class.getSimpleName();
	public static final String ACTION_REGISTER = "movebee.userapp.GCM_REGISTER";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private Object lastResponse;

	public GCMService() {
		super("GCMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The system may restart the service with a null intent; there is nothing to do then.
		if (intent == null) {
			return;
		}
		if (ACTION_REGISTER.equals(intent.getAction())) {
			register();
		} else {
			// A start without extras is treated as an empty message, which reaches the plain
			// message screen with a null text.
			handleMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle());
		}
	}

	private void register() {
		try {
			// Blocks on the network on this worker thread. An IOException skips everything below
			// and leaves Util.isGCMRegisterd unchanged.
			final String regId = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
			// The Android ID travels with the registration id to AppPreferences and to the server.
			final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			new AppPreferences(this).displayMessage(this, regId, deviceId);
			// Set only after registration has succeeded.
			Util.isGCMRegisterd = true;
			// HttpTask is an AsyncTask, so it is started on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DataManager.getInstance().saveUserDeviceToken(GCMService.this, regId, deviceId);
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "GCM registration failed: " + e);
		}
	}

	private void handleMessage(Bundle extras) {
		// The keys are checked in this order, so a message with both broadcast_id and
		// taxi_license_plate opens only the whistle alert.
		if (extras.getString("broadcast_id") != null) {
			Intent alert = new Intent(this, WhistleAlertActivity.class);
			// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alert.putExtra("lat", extras.getString("lat"));
			alert.putExtra("lng", extras.getString("lng"));
			alert.putExtra("trust", extras.getString("trust"));
			alert.putExtra("untrust", extras.getString("untrust"));
			alert.putExtra("broadcast_id", extras.getString("broadcast_id"));
			startActivity(alert);
		} else if (extras.getString("taxi_license_plate") != null) {
			String plate = extras.getString("taxi_license_plate");
			// The order details are stored before the broadcast and the notification go out.
			new AppPreferences(this).setAcceptedOrderDetails(extras.getString("lat"), extras.getString("lng"),
					plate, extras.getString("mobile"));
			// The flag is set only when the countdown screen is not visible, and it is not cleared
			// here.
			if (!TaxiUserApplication.isCountDownFragmnetVisible()) {
				Util.IS_ORDER_RECEIVE_IN_BACKGROUND = true;
			}
			Intent status = new Intent("com.pribenor.userapp.REQUEST_ORDER_STATUS");
			status.putExtras(extras);
			// setPackage keeps the broadcast, which carries every message extra, inside this app.
			status.setPackage(getPackageName());
			sendBroadcast(status);
			Util.showOrderStatusNotification(this, getString(R.string.order_accepted), plate);
		} else {
			Intent notification = new Intent(this, ShowReceivedNotificationActivity.class);
			notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.putExtra("message", extras.getString("message"));
			startActivity(notification);
		}
	}

	public <T> void processResponse(T response) {
		// Keeps the latest reply passed in and logs it.
		lastResponse = response;
		Log.d(TAG, "device token reply: " + response);
	}
}
