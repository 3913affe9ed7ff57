// Stand-in for ics-openvpn (de.blinkt.openvpn.core.OpenVPNManagement): control of a running connection.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
	boolean stopVPN();
}
