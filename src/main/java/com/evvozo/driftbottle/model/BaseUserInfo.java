/*
 * Serializable short user record with getters and setters. buildUser turns it into a full User for
 * code that needs one.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;
import java.util.List;

/**
 * The short user info that comes with secrets, answers and calls.
 */
public class BaseUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String headImg;
	private String tempHeadImg;
	private String identityType;
	private int age;
	/**
	 * Copied into User by buildUser; VIPBuyActivity treats only the value 1 as VIP.
	 */
	private int isVIP;
	private int level;
	private int state;
	/**
	 * Has no setter and may be null; buildUser passes it on as is.
	 */
	private List<String> badgeList;

	/**
	 * Copies every field into a new User, and User fields not present here keep their defaults.
	 * badgeList is assigned directly, so both objects share one list: changing it through one
	 * shows in the other.
	 */
	public User buildUser() {
		User user = new User();
		user.setUserId(userId);
		user.setNickName(nickName);
		user.setHeadImg(headImg);
		user.setTempHeadImg(tempHeadImg);
		user.setIdentityType(identityType);
		user.setAge(age);
		user.setIsVIP(isVIP);
		user.setLevel(level);
		user.setState(state);
		user.badgeList = badgeList;
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getIsVIP() {
		return isVIP;
	}

	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<String> getBadgeList() {
		return badgeList;
	}
}
