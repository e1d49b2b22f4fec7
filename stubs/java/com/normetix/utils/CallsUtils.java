// Stand-in for the SIP stack's CallsUtils (call helpers).
package com.normetix.utils;

import android.content.Context;

import com.normetix.api.SipCallSession;

public class CallsUtils {

	private static final String[] STATES = {"Null", "Calling", "Incoming", "Early", "Connecting",
			"Confirmed", "Disconnected"};

	/** The name of the call's invite state, for logs and status lines. */
	public static String getStringCallState(SipCallSession call, Context context) {
		int state = call.getCallState();
		return state >= 0 && state < STATES.length ? STATES[state] : "Unknown";
	}
}
