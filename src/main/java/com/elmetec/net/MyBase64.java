/*
 * Thin wrapper over Android Base64. Encoding emits no line breaks, and decoding with DEFAULT also
 * accepts wrapped input.
 */
package com.elmetec.net;

import android.util.Base64;

/**
 * Base64 of the AES request bodies (TextManager, MyJsonObjectRequest): standard alphabet, one line.
 */
public class MyBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
