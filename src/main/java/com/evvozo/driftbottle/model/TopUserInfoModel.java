/*
 * Read-only ranking entry. Its fields match the ones User.setUserInfo takes (head image, name,
 * isVIP, level, badgeList), but identityType is an int here and isVIP a String. setUserInfo wants
 * the opposite types, so both must be converted before they are passed there.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;
import java.util.List;

/**
 * One user of a ranking list.
 */
public class TopUserInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String headImg;
	private int identityType;
	private String isVIP;
	private int level;
	private int charm;
	private int fortune;
	/**
	 * score is kept as a String, unlike the int charm and fortune beside it.
	 */
	private String score;
	private List<String> badgeList;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public int getIdentityType() {
		return identityType;
	}

	public String getIsVIP() {
		return isVIP;
	}

	public int getLevel() {
		return level;
	}

	public int getCharm() {
		return charm;
	}

	public int getFortune() {
		return fortune;
	}

	public String getScore() {
		return score;
	}

	public List<String> getBadgeList() {
		return badgeList;
	}
}
