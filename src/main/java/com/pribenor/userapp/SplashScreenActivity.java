/*
 * Splash screen that sets up shared preferences, registers for GCM when not yet registered, and
 * records any deep-link token before routing onward. After a two-second pause on a background
 * thread, it opens LauncherActivity for a logged-in user or LoginActivity otherwise. It then
 * finishes itself.
 */
package com.pribenor.userapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;

import movebee.userapp.R;

public class SplashScreenActivity extends Activity {

	private AppPreferences prefs;
	private String action;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_layout);
		Util.app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefs = new AppPreferences(this);
		
		if (!Util.isGCMregistered(SplashScreenActivity.this)) {
			Util.registerGCM(getApplicationContext());
		}
		Util.isSplashActivityCall = true;

		Intent intent = getIntent();
		// For a deep link whose query contains "token", the value of its "token" parameter is saved.
		// "token=abc" and "x=1&token=abc" both give "abc". A null query throws and is caught below.
		try {
			// Without a data URI, the intent's action is still saved, paired with a null token.
			if (intent.getData() != null) {
				action = intent.getAction();
				String qStr = intent.getData().getQuery();
				if (qStr.contains("token")) {
					String token_for_watcher = intent.getData().getQueryParameter("token");
					if (token_for_watcher != null) {
						prefs.saveTokenForWatcher(token_for_watcher, action);
						prefs.setLocationReceiveStatus(true);
					}
				}

			} else
				prefs.saveTokenForWatcher(null, intent.getAction());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The 2000 ms wait runs off the main thread so the splash layout stays drawn. An interrupt
		// only cuts the wait short and routing still happens.
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(2 * 1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The login state is read after the delay, not when onCreate runs.
				if (prefs.isUserLoggedIn()) {
					Intent intent = new Intent(SplashScreenActivity.this, LauncherActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				// Finishing removes the splash screen from the back stack, so Back from the next
				// screen does not return here.
				finish();

			}
		}).start();
	}
}
