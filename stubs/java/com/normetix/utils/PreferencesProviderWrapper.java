// Stand-in for the SIP stack's PreferencesProviderWrapper (writes the SIP stack's settings).
package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the SIP settings in the "sip_settings" shared preferences. */
public class PreferencesProviderWrapper {

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = context.getSharedPreferences("sip_settings", Context.MODE_PRIVATE);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
