// Stand-in for ShareSDK's Platform (third-party sign-in, not rebuilt here).
package cn.sharesdk.framework;

/**
 * A sign-in platform. No sign-in service exists on this host, so a request for the user ends in
 * onError to the listener; nothing here ever signs a user in.
 */
public abstract class Platform {

	/** Action code given to the listener for a user-info request. */
	private static final int ACTION_SHOW_USER = 1;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through an installed client: there is none here, so the flag changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (listener != null) {
			// Here every request fails at once through onError; ShareSDK's fetches the user and
			// reports it through onComplete.
			listener.onError(this, ACTION_SHOW_USER, unavailable());
		}
	}

	/** The error reported for a sign-in request. */
	protected Throwable unavailable() {
		return new IllegalStateException(getName() + " sign-in is not available on this host");
	}
}
