/*
 * Serializable holder for a user's level profile: charm, fortune, fans, love count, VIP flag,
 * points, score and level, head images and day counts. Several counts are stored as strings, while
 * pointNum, level, pointDis and levelDis are ints. Callers must therefore parse the string values
 * before doing any arithmetic with them. The class has only private fields with getters and
 * setters, and it does no checking of its own.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

public class LevelInfoModel implements Serializable{

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = 800869733635423717L;
	private String charm;//魅力
	private String fortune;//财富
	private String fansNum;//粉丝
	private String loveNum;//爱心
	/**
	 * A String here, while InitInfo and DBMeetLoveInfoModel keep isVIP as an int, so comparisons
	 * must match each class's type.
	 */
	private String isVIP;
	private int pointNum;
	private String score;
	private int level;
	private String headImg;
	private String tempHeadImg;
	private String useDays;
	private String nextLevelDays;
	private int pointDis;
	private int levelDis;
	
	
	public String getCharm() {
		return charm;
	}
	public void setCharm(String charm) {
		this.charm = charm;
	}
	public String getFortune() {
		return fortune;
	}
	public void setFortune(String fortune) {
		this.fortune = fortune;
	}
	public String getFansNum() {
		return fansNum;
	}
	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
	public String getLoveNum() {
		return loveNum;
	}
	public void setLoveNum(String loveNum) {
		this.loveNum = loveNum;
	}
	public String getIsVIP() {
		return isVIP;
	}
	public void setIsVIP(String isVIP) {
		this.isVIP = isVIP;
	}
	public int getPointNum() {
		return pointNum;
	}
	public void setPointNum(int pointNum) {
		this.pointNum = pointNum;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getTempHeadImg() {
		return tempHeadImg;
	}
	public void setTempHeadImg(String tempHeadImg) {
		this.tempHeadImg = tempHeadImg;
	}
	public String getUseDays() {
		return useDays;
	}
	public void setUseDays(String useDays) {
		this.useDays = useDays;
	}
	public String getNextLevelDays() {
		return nextLevelDays;
	}
	public void setNextLevelDays(String nextLevelDays) {
		this.nextLevelDays = nextLevelDays;
	}
	public int getPointDis() {
		return pointDis;
	}
	public void setPointDis(int pointDis) {
		this.pointDis = pointDis;
	}
	public int getLevelDis() {
		return levelDis;
	}
	public void setLevelDis(int levelDis) {
		this.levelDis = levelDis;
	}
	
}
