/*
 * Broadcast receiver whose onReceive takes no action for any intent it gets.
 */
package com.pribenor.userapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
