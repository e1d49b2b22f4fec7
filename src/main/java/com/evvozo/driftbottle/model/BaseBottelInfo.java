/*
 * Serializable record of one question bottle and its poster's BaseUserInfo. Only answerNum has a
 * setter, so it is the one field callers change after parsing.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * The question bottle of queryAnswerBottleInfo, with its user.
 */
public class BaseBottelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bottleId;
	private String userId;
	private String content;
	private String url;
	private String createTime;
	/**
	 * Kept as text; nothing here interprets its values.
	 */
	private String isSecret;
	private int answerNum;
	private BaseUserInfo userInfo;

	public String getBottleId() {
		return bottleId;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public int getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(int answerNum) {
		this.answerNum = answerNum;
	}

	public BaseUserInfo getUserInfo() {
		return userInfo;
	}
}
