// Stand-in for ics-openvpn (de.blinkt.openvpn.ConfigConverter): imports a .ovpn client config file as a saved profile.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import de.blinkt.openvpn.core.ProfileManager;

public class ConfigConverter extends Activity {
	private static final String IMPORT_PROFILE = "de.blinkt.openvpn.IMPORT_PROFILE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		if (IMPORT_PROFILE.equals(getIntent().getAction()) && data != null
				&& ContentResolver.SCHEME_FILE.equals(data.getScheme())) {
			File file = new File(data.getPath());
			if (hasRemote(file)) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				// Only the file name is kept; ics-openvpn parses and stores the whole config.
				VpnProfile profile = new VpnProfile(dot > 0 ? name.substring(0, dot) : name);
				ProfileManager.getInstance(this).saveProfile(this, profile);
				setResult(RESULT_OK, new Intent().putExtra(VpnProfile.EXTRA_PROFILEUUID, profile.getUUID().toString()));
				finish();
				return;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/** An OpenVPN client config names its server on a "remote host [port]" line. */
	private boolean hasRemote(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				if (words.length > 1 && words[0].equals("remote")) {
					return true;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
}
