/*
 * Writes debug, info and error messages through android.util.Log. The message goes through
 * String.valueOf, so null is logged as "null", and tag() turns the tag object into a string.
 */
package com.elmetec.manager;

import android.util.Log;

/**
 * 日志: writes through android.util.Log. A tag that is not a String (callers pass "this") is
 * logged under its class's simple name.
 */
public class LogUtil {

	public static void d(Object tag, Object msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(Object tag, Object msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, Object msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(Object tag) {
		// A String tag is used as it is, a null tag becomes "null", and any other object gives its
		// class's simple name, such as "MainActivity".
		return tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName();
	}
}
