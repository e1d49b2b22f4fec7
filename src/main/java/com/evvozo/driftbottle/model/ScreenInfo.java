/*
 * Plain serializable record of public fields; nothing here checks that startTime precedes endTime
 * or validates the addresses.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * 闪屏信息
 */
public class ScreenInfo implements Serializable {

	private static final long serialVersionUID = -6765499877217112752L;
	//跳转地址
	public String redirectUrl;
    //闪屏展示的图片
	public String picUrl;
	public long startTime;
	public long endTime;
	//闪屏版本
	public int screenVersion;
}
