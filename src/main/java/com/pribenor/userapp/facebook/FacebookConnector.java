/*
 * Wraps the Facebook SDK object for one activity. login asks for the given permissions and reports
 * success or failure to the registered AuthListeners. getFacebookUser reads the "me" profile, and
 * postMessageOnWall posts text with a PNG picture to the user's feed. The static flags are shared
 * across the app, and LauncherActivity clears isLoggedinThrough on logout.
 */
package com.pribenor.userapp.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FacebookConnector {

	private static final String TAG = FacebookConnector.class.getSimpleName();
	public static boolean isLoggedinThrough;
	public static boolean loggedInMessage;

	private final Facebook facebook;
	private final Activity activity;
	private final String[] permissions;
	private final List<SessionEvents.AuthListener> authListeners = new ArrayList<SessionEvents.AuthListener>();

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.permissions = permissions;
	}

	public void addAuthListener(SessionEvents.AuthListener listener) {
		authListeners.add(listener);
	}

	public void removeAuthListener(SessionEvents.AuthListener listener) {
		authListeners.remove(listener);
	}

	public boolean isLoggedIn() {
		return facebook.isSessionValid();
	}

	public void login() {
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Iterates over a copy, so a listener may add or remove listeners during its
				// callback without a ConcurrentModificationException.
				for (SessionEvents.AuthListener listener : new ArrayList<SessionEvents.AuthListener>(authListeners)) {
					listener.onAuthSucceed();
				}
			}

			@Override
			public void onError(String error) {
				for (SessionEvents.AuthListener listener : new ArrayList<SessionEvents.AuthListener>(authListeners)) {
					listener.onAuthFail(error);
				}
			}
		});
	}

	/**
	 * Blocking; returns null when the user cannot be read.
	 */
	public FacebookUser getFacebookUser() {
		try {
			// Any failure, such as a network error or unparseable JSON, is logged and turns into
			// null.
			return new Gson().fromJson(facebook.request("me"), FacebookUser.class);
		} catch (Exception e) {
			Log.e(TAG, "Unable to fetch the Facebook user: " + e);
			return null;
		}
	}

	public void postMessageOnWall(String message, Bitmap image) throws IOException {
		Bundle params = new Bundle();
		params.putString("message", message);
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value 100. A null image throws before any
		// request is sent.
		image.compress(Bitmap.CompressFormat.PNG, 100, picture);
		params.putByteArray("picture", picture.toByteArray());
		facebook.request("me/feed", params, "POST");
	}
}
