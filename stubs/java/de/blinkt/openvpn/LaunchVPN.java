// Stand-in for ics-openvpn (de.blinkt.openvpn.LaunchVPN): starts OpenVpnService for a saved profile.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;

public class LaunchVPN extends Activity {
	public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uuid = getIntent().getStringExtra(EXTRA_KEY);
		// Starts at once without the VPN permission prompt ics-openvpn shows first.
		if (uuid != null && ProfileManager.get(this, uuid) != null) {
			startService(new Intent(this, OpenVpnService.class).putExtra(EXTRA_KEY, uuid));
		}
		finish();
	}
}
