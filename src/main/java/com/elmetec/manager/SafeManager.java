/*
 * Builds uppercase hex MD5 strings for passwords and request signing, mixing in a secret string
 * returned by the native library loaded when the class initializes. URLParamsEncrypt turns a JSON
 * object's sorted keys into a key=value& string, appends key=MD5Key(), hashes the whole string and
 * stores the result under sign.
 */
package com.elmetec.manager;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/** 安全管理器 */
public class SafeManager {

    public final static String ALGORITHM = "MD5";

    static {
        try {
            System.loadLibrary("bottle");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native static String encrypt();

    public native static String encrypt2();

    public static String MD5Pwd(String pwd) {
        // Hashes pwd and the native secret separately, joins the two uppercase digests with a
        // hyphen, then hashes that joined string and uppercases it.
        return encrypt(encrypt(pwd, ALGORITHM).toUpperCase(Locale.getDefault()) + "-" + encrypt(encrypt(), ALGORITHM).toUpperCase(Locale.getDefault()), ALGORITHM).toUpperCase(Locale.getDefault());
    }

    public static String MD5Key() {
        return encrypt(encrypt(), ALGORITHM).toUpperCase(Locale.getDefault());
    }

    public static String MD5Encrypt(String parmers) {
        return encrypt(parmers, ALGORITHM);
    }

    private static String encrypt(String str, String algorithm) {
        // Null or empty input yields an empty string, not the digest of empty input.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest mdAlgorithm = MessageDigest.getInstance(algorithm);
            mdAlgorithm.update(str.getBytes("UTF-8"));

            byte[] digest = mdAlgorithm.digest();

            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
                // zero, so each byte becomes exactly two hex characters, e.g. 0x0A becomes 0a.
                String s = Integer.toHexString(0xFF & digest[i]);
                if (s.length() < 2) {
                    s = "0" + s;
                }
                hexString.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    /** sign的检验加密 */
    public static JSONObject URLParamsEncrypt(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }

        Iterator<String> lt = json.keys();

        ArrayList<String> list = new ArrayList<String>();
        while (lt.hasNext()) {
            list.add(lt.next());
        }

        StringBuffer sb = new StringBuffer();

        if (list.size() != 0) {
            // Sorting fixes the key order, so the signed string does not depend on JSONObject
            // iteration order.
            Collections.sort(list);

            for (String key : list) {
                sb.append(key);
                sb.append("=");
                sb.append(json.opt(key));
                sb.append("&");
            }
        }
        // The key pair is always last, so even an empty or null input object gets a sign; a sign
        // key already present is included in the hashed string, then overwritten.
        sb.append("key");
        sb.append("=");
        sb.append(MD5Key());
        try {
            json.put("sign", MD5Encrypt(sb.toString()).toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
