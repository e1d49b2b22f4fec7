/*
 * Lazily creates one process-wide instance holding the Context it was created with, and exposes a
 * single action: cancelling the notification with id 0 through the application's notification
 * manager.
 */
package com.elmetec.manager;

import android.content.Context;

import com.evvozo.driftbottle.MyApplication;

public class MyNotificationManager {
	
	private static Object INSTANCE_LOCK = new Object();
	private static volatile MyNotificationManager INSTANCE = null;
	public static MyNotificationManager getInstance(Context context) {
		if(INSTANCE==null) {
			synchronized(INSTANCE_LOCK) {

				INSTANCE = new MyNotificationManager();
				INSTANCE.init(context);
			}
		}
		return INSTANCE;
	}
	Context globalContext;
	private void init(Context context) {
		this.globalContext = context;
	}
	
	public void cancleMsgNotice() {
		MyApplication.getApp().getNotificationManager().cancel(0);
	}
}
