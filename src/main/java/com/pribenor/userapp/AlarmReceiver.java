/*
 * On each broadcast it tries to turn mobile data and Wi-Fi on, then calls
 * AppPreferences.isUserSafe once the network is reachable and discards its result. Any exception
 * in that sequence is caught and printed, so the broadcast returns normally. getLinkRate
 * separately reports the current Wi-Fi link speed as text.
 */
package com.pribenor.userapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pribenor.userapp.entity.UpdateLocationResponse;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.core.HttpTask;

import movebee.userapp.TaxiUserApplication;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();
	private HttpTask<UpdateLocationResponse> trackUserLocationTask;
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(TAG, "Inside the Alaram receiver on receive");
			// Both enable calls run when either radio reports off, so a radio that was already on
			// is enabled again.
			if(!Util.is3GAvailable(context)||!Util.isWifiEnable(context)){
				Util.enable3GNetwotk(context);
				Util.enableWifiNetwork(context);
			}
			// The connectivity check runs straight after the enable calls, without waiting for the
			// radios to come up.
			if(Util.isNetAvailable(context)){
				new AppPreferences(context).isUserSafe();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLinkRate() {
		// Uses the application context rather than a receiver context, so it can be called outside
		// onReceive.
		WifiManager wm = (WifiManager) TaxiUserApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// A link speed of 54 yields "54 Mbps".
		return String.format("%d Mbps", new Object[] { Integer.valueOf(wi
				.getLinkSpeed()) });
	}
	
	private void startUpdateLocationService(Context context) {
		try {
				Location location = LocationUtil.getLocation(context);
				if (location != null 
						&& new AppPreferences(context).getUid() !=null 
						&& !new AppPreferences(context).getUid().equals(null) 
						&& !new AppPreferences(context).getUid().equals("") 
						&& !new AppPreferences(context).getToken().equals(null)
						&& !new AppPreferences(context).getToken().equals("")) {
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
