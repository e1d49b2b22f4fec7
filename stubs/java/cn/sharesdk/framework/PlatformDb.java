// Stand-in for ShareSDK's PlatformDb (a platform's stored sign-in data).
package cn.sharesdk.framework;

import java.util.HashMap;

/** The account a platform holds; it stays empty, as no sign-in ever completes here. */
public class PlatformDb {

	private final HashMap<String, String> data = new HashMap<String, String>();

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserGender() {
		return data.get("gender");
	}

	public String getUserIcon() {
		return data.get("icon");
	}

	public String getToken() {
		return data.get("token");
	}

	public void removeAccount() {
		data.clear();
	}
}
