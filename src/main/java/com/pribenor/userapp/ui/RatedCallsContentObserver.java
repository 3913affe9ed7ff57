/*
 * Creates one shared observer on first request; its onChange only logs the change.
 */
package com.pribenor.userapp.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One observer of the call log for the whole app.
 */
public class RatedCallsContentObserver extends ContentObserver {

	private static final String TAG = RatedCallsContentObserver.class.getSimpleName();
	private static RatedCallsContentObserver instance;

	private RatedCallsContentObserver() {
		// The main-looper Handler delivers onChange on the main thread, whichever thread
		// registered the observer.
		super(new Handler(Looper.getMainLooper()));
	}

	/**
	 * The first call creates the instance; later calls return that instance.
	 */
	public static RatedCallsContentObserver getInstance(Context context) {
		if (instance == null) {
			instance = new RatedCallsContentObserver();
		}
		return instance;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Log.d(TAG, "Call log changed");
	}
}
