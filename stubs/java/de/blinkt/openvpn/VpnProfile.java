// Stand-in for ics-openvpn (de.blinkt.openvpn.VpnProfile): a named VPN profile, stored as Gson JSON.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
	public static final String EXTRA_PROFILEUUID = "de.blinkt.openvpn.profileUUID";

	private UUID mUuid;
	private String mName;

	public VpnProfile(String name) {
		mUuid = UUID.randomUUID();
		mName = name;
	}

	public UUID getUUID() {
		return mUuid;
	}

	public String getName() {
		return mName;
	}
}
