package com.evvozo.driftbottle.model;

/**
 * Plain public fields. isVIP and hasBrush read as 0, meaning no, when never set.
 */
public class InitInfo {

	public ScreenInfo screenBaseInfo;
	public VersionInfo versionInfo;
	public String sysNotice;
	public String thawTime;
	public int isVIP;   //用户是否是vip会员，0:否 1: 是
	public int hasBrush;	//是否刷新形象照聊天, 0:否 1: 是
	
}
