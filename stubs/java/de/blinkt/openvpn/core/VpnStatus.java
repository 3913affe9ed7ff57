// Stand-in for ics-openvpn (de.blinkt.openvpn.core.VpnStatus): the connection state and its listeners.
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
	private static final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
	private static volatile String lastState = "NOPROCESS";

	public interface StateListener {
		void updateState(String state);
	}

	public static void addStateListener(StateListener listener) {
		listeners.add(listener);
	}

	public static void removeStateListener(StateListener listener) {
		listeners.remove(listener);
	}

	public static void updateStateString(String state) {
		lastState = state;
		for (StateListener listener : listeners) {
			listener.updateState(state);
		}
	}

	public static String getLastState() {
		return lastState;
	}
}
