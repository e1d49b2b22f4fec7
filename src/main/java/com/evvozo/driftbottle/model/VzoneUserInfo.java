/*
 * Adds to User the figures a space header shows: a picture URL, the picture, gift and point
 * counts, the days left to the next level, and a score kept as a String rather than a number.
 */
package com.evvozo.driftbottle.model;

/**
 * The header numbers of a user's space (queryNewSpaceInfo).
 */
public class VzoneUserInfo extends User {

	private static final long serialVersionUID = 1L;

	private String picUrl;
	private int picNum;
	private int giftNum;
	private int pointNum;
	private int nextLevelDays;
	private String score;

	public String getPicUrl() {
		return picUrl;
	}

	public int getPicNum() {
		return picNum;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public int getPointNum() {
		return pointNum;
	}

	public int getNextLevelDays() {
		return nextLevelDays;
	}

	public String getScore() {
		return score;
	}
}
