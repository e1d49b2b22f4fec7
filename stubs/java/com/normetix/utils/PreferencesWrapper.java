// Stand-in for the SIP stack's PreferencesWrapper (its settings and their defaults).
package com.normetix.utils;

/** NAT traversal servers of the SIP stack: all on this machine, where nothing is relayed. */
public class PreferencesWrapper {
	public static final String ICE_ADDRESS = "127.0.0.1:3478";
	public static final String TURN_ADDRESS = "127.0.0.1:3478";
	public static final String TURN_USER_NAME = "driftbottle";
	public static final String TURN_PASSWROD = "standin";
}
