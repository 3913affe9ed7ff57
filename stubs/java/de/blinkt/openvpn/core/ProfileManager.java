// Stand-in for ics-openvpn (de.blinkt.openvpn.core.ProfileManager): keeps profiles in SharedPreferences as Gson JSON.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
	private static final String PROFILES = "openvpn_profiles";
	private static final String CONNECTED = "openvpn_connected";
	private static final String CONNECTED_UUID = "uuid";
	private static ProfileManager instance;

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	public void saveProfile(Context context, VpnProfile profile) {
		profiles(context).edit().putString(profile.getUUID().toString(), new Gson().toJson(profile)).commit();
	}

	public static VpnProfile get(Context context, String uuid) {
		String json = profiles(context).getString(uuid, null);
		return json == null ? null : new Gson().fromJson(json, VpnProfile.class);
	}

	static void setConnectedVpnProfile(Context context, VpnProfile profile) {
		connected(context).edit().putString(CONNECTED_UUID, profile.getUUID().toString()).commit();
	}

	public static void setConntectedVpnProfileDisconnected(Context context) {
		connected(context).edit().remove(CONNECTED_UUID).commit();
	}

	private static SharedPreferences profiles(Context context) {
		return context.getSharedPreferences(PROFILES, Context.MODE_PRIVATE);
	}

	private static SharedPreferences connected(Context context) {
		return context.getSharedPreferences(CONNECTED, Context.MODE_PRIVATE);
	}
}
