// Stand-in for ShareSDK's entry point (third-party sign-in SDK, not served here).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Hands out the sign-in platforms by name; no sign-in service is reachable from here. */
public class ShareSDK {

	private static boolean initialized;

	public static void initSDK(Context context) {
		initialized = true;
	}

	/** Returns the platform of that name, or null for an unknown name or before initSDK. */
	public static Platform getPlatform(String name) {
		if (!initialized) {
			return null;
		}
		if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		return null;
	}
}
