/*
 * On each broadcast, asks Util to enable both mobile data and Wi-Fi if either one is not on. When
 * a network is then available and the stored user is not marked safe, it logs and reads the saved
 * token. Any exception is printed and the broadcast is otherwise ignored.
 */
package com.pribenor.userapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;

public class WatchLocationReceiver extends BroadcastReceiver {

	private static final String TAG = WatchLocationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// If only one of the two is off, both enable calls are still made.
			if (!Util.is3GAvailable(context) || !Util.isWifiEnable(context)) {
				Util.enable3GNetwotk(context);
				Util.enableWifiNetwork(context);
			}
			if (Util.isNetAvailable(context) && !new AppPreferences(context).isUserSafe()) {
				startUpdateLocationService(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUpdateLocationService(Context context) {
		try {
			Log.v("Movebee GCM", "ShareLocationReceiver  startUpdateLocationService is called ------------------------");
			AppPreferences prefs = new AppPreferences(context);
			prefs.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
