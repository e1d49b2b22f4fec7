/*
 * Singleton whose cache method copies one level's limits onto the plain preference keys. It covers
 * nine int limits and the string bottleNum, so it must run again whenever the level or the stored
 * limits change.
 */
package com.elmetec.net;

import android.content.Context;

import com.elmetec.manager.PreferencesManager;

/**
 * 按VIP等级缓存上限数据: queryVIPConstantData stores every limit twice, "0" + name for ordinary
 * users and "1" + name for VIPs. cache copies the set of the given level (0 or 1) under the plain
 * name, so the limits in force are read without knowing the level.
 */
public class UpdateCacheOfUpperLimit {

	private static final String[] INT_LIMITS = { "net", "pic", "throw", "attention", "fans", "visitor",
			"baiduisShowTop", "throw4014Num", "sayHelloNum" };
	private static UpdateCacheOfUpperLimit instance;

	public static synchronized UpdateCacheOfUpperLimit getInstance() {
		if (instance == null) {
			instance = new UpdateCacheOfUpperLimit();
		}
		return instance;
	}

	public void cache(int vip, Context context) {
		for (String name : INT_LIMITS) {
			// The int level is joined to the name, so vip 1 reads "1pic" and writes it back under
			// "pic".
			PreferencesManager.setInt(context, name, PreferencesManager.getInt(context, vip + name));
		}
		PreferencesManager.setString(context, "bottleNum", PreferencesManager.getString(context, vip + "bottleNum"));
	}
}
