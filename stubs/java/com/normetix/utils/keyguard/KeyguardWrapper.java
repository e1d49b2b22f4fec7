// Stand-in for the SIP stack's KeyguardWrapper (lifts the lock screen over the call screen).
package com.normetix.utils.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardWrapper {

	private final KeyguardManager.KeyguardLock keyguardLock;

	private KeyguardWrapper(KeyguardManager.KeyguardLock keyguardLock) {
		this.keyguardLock = keyguardLock;
	}

	public static KeyguardWrapper getKeyguardManager(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return new KeyguardWrapper(manager.newKeyguardLock("com.normetix.incall"));
	}

	/** Lets the call screen show over the lock screen. */
	public void unlock() {
		keyguardLock.disableKeyguard();
	}

	/** Puts the lock screen back. */
	public void lock() {
		keyguardLock.reenableKeyguard();
	}
}
