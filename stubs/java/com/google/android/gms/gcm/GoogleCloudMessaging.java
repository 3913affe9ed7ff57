// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): hands out registration ids; messages arrive as GCMService starts.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		// Made locally on every call; GCM obtains the id from its servers.
		return "APA91" + UUID.randomUUID().toString().replace("-", "");
	}
}
