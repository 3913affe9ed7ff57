/*
 * Answers whether the active network is connected, is mobile or is fast. It reads the
 * ConnectivityManager state afresh on each call.
 */
package com.pribenor.userapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active; both checks then return false.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isConnectedFast(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	/**
	 * Wi-Fi counts as fast; on mobile networks the 2G kinds (GPRS, EDGE, CDMA, 1xRTT, iDEN) and
	 * unknown ones do not.
	 */
	public static boolean isConnectionFast(int networkType, int networkSubType) {
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// Any other type, such as Ethernet or Bluetooth, counts as slow.
		if (networkType != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (networkSubType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		// Example: TYPE_MOBILE with NETWORK_TYPE_LTE reaches default and counts as fast, as does
		// any subtype not listed.
		default:
			return true;
		}
	}

}
