// Stand-in for ics-openvpn (de.blinkt.openvpn.core.OpenVpnService): brings a saved profile's connection up and down, without a tunnel.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

public class OpenVpnService extends Service {
	public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

	private final IBinder binder = new LocalBinder();
	private OpenVPNManagement management;

	public class LocalBinder extends Binder {
		public OpenVpnService getService() {
			return OpenVpnService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return START_SERVICE.equals(intent.getAction()) ? binder : null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String uuid = intent == null ? null : intent.getStringExtra(LaunchVPN.EXTRA_KEY);
		VpnProfile profile = uuid == null ? null : ProfileManager.get(this, uuid);
		if (profile != null && management == null) {
			ProfileManager.setConnectedVpnProfile(this, profile);
			management = new OpenVPNManagement() {
				public boolean stopVPN() {
					if (management != this) {
						return false;
					}
					management = null;
					VpnStatus.updateStateString("NOPROCESS");
					stopSelf();
					return true;
				}
			};
			// Goes straight to CONNECTED; ics-openvpn passes through intermediate states first.
			VpnStatus.updateStateString("CONNECTED");
		}
		return START_NOT_STICKY;
	}

	public OpenVPNManagement getManagement() {
		return management;
	}

	@Override
	public void onDestroy() {
		if (management != null) {
			management = null;
			VpnStatus.updateStateString("NOPROCESS");
		}
		super.onDestroy();
	}
}
