/*
 * Rejects repeat clicks using one static timestamp shared by every caller, so a click on any
 * button within one second of the last accepted click anywhere counts as a double click.
 */
package com.elmetec.manager;

/**
 * 防止按钮重复点击工具
 * */
public class PreventDoubleClickUtil {
	/** 上次按钮点击的时间 */
	private static long lastClickTime;

	/** 相同按钮两次点击允许的最小间隔时间 1000ms之内点击一次有效 */
	private static long spaceClickTime = 1000L;

	/* 防按钮重复点击监听 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Rejected calls leave lastClickTime unchanged, so the one-second window counts from the
		// last accepted click.
		if (timeD < spaceClickTime) { return true; }
		lastClickTime = time;
		return false;
	}
}
