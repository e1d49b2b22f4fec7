/*
 * Small static helpers for the password digest through SafeManager, dp-to-pixel conversion, an
 * all-digits check and whether external storage is mounted.
 */
package com.elmetec.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

/**
 * Small helpers: password digest, dp to px, digit check, storage check.
 */
public class MoMaUtil {

	/** 密码的MD5 (lower-case hex) */
	public static String md5(String str) {
		return SafeManager.MD5Encrypt(str);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 gives
		// 17.5 + 0.5, which is 18.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 是否全是数字 */
	public static boolean isDigist(String str) {
		// The empty check is needed because TextUtils.isDigitsOnly is true for an empty string.
		return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
	}

	/** SD卡是否存在 */
	public static boolean isExitsSdcard() {
		// Only the mounted state counts, so storage that is shared, missing or mounted read-only
		// all give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
