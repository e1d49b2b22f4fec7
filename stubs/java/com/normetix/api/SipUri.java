// Stand-in for the SIP stack's SipUri (SIP address helpers).
package com.normetix.api;

import android.net.Uri;

public class SipUri {

	/** Escapes a user name for the user part of a SIP URI. */
	public static String encodeUser(String user) {
		return Uri.encode(user, "-_.!~*'()&=+$,;?/");
	}

	/**
	 * The user part of a contact: "\"Name\" <sip:1001@example.org>" gives "1001"; a contact
	 * with no "sip:" is returned as it is, trimmed.
	 */
	public static String getDisplayedSimpleContact(String contact) {
		if (contact == null) {
			return "";
		}
		int start = contact.indexOf("sip:");
		if (start < 0) {
			return contact.trim();
		}
		String user = contact.substring(start + 4);
		int end = user.indexOf('@');
		if (end < 0) {
			end = user.indexOf('>');
		}
		return Uri.decode(end < 0 ? user : user.substring(0, end));
	}
}
