// Stand-in for ShareSDK's WeChat platform (third-party sign-in, not rebuilt here).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	/** Reported because no WeChat client is installed on this host. */
	public static class WechatClientNotExistException extends Exception {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable unavailable() {
		return new WechatClientNotExistException();
	}
}
