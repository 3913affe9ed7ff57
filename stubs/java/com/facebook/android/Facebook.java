// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): signs in the one account a run or test sets and records wall posts.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {
	private static volatile String[] account;
	private static final List<Bundle> wallPosts = new ArrayList<Bundle>();

	private final String appId;
	private String[] user;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Sets the one signed-in account; id null clears it. */
	public static void setAccount(String id, String firstName, String lastName, String email) {
		account = id == null ? null : new String[] { id, firstName, lastName, email };
	}

	public static List<Bundle> getWallPosts() {
		synchronized (wallPosts) {
			return new ArrayList<Bundle>(wallPosts);
		}
	}

	/**
	 * Ignores the activity and the permissions and answers at once from setAccount's account,
	 * while the SDK shows Facebook's sign-in.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		user = account;
		if (user == null) {
			accessToken = null;
			listener.onError("no account");
			return;
		}
		accessToken = appId + "|" + user[0] + "|" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Only "me" and a POST to "me/feed" are answered, from memory; other paths throw, while the
	 * SDK calls the Graph API.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (!isSessionValid()) {
			throw new IOException("no valid session");
		}
		try {
			if ("me".equals(graphPath)) {
				return new JSONObject().put("id", user[0]).put("first_name", user[1])
						.put("last_name", user[2]).put("email", user[3]).toString();
			}
			if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
				synchronized (wallPosts) {
					String id = user[0] + "_" + (wallPosts.size() + 1);
					Bundle post = new Bundle(params);
					post.putString("id", id);
					wallPosts.add(post);
					return new JSONObject().put("id", id).toString();
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		throw new IOException("unsupported request " + httpMethod + " " + graphPath);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(String error);
	}
}
