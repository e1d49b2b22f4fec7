// Stand-in for the Getui push SDK's PushManager (push service, not served here).
package com.igexin.sdk;

import android.content.Context;

/** Push service entry; no push server exists here, so nothing is ever pushed. */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Starts the push client: with no push server to reach, there is nothing to start. */
	public void initialize(Context context) {
	}
}
