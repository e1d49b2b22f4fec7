/*
 * A User subclass that joins an answer to its author, so the author's profile fields sit beside
 * the answer's own. Only flagId, isSupported, supportNum and reviewNum have setters, so these are
 * the values that can change after the answer is loaded. equals comes from User and compares
 * userId only, so two answers by the same user are equal in List.contains or remove.
 */
package com.evvozo.driftbottle.model;

/**
 * One answer to a question bottle, with the user who gave it.
 */
public class VoQuestionBottleAnswerUserInfo extends User {

	private static final long serialVersionUID = 1L;

	private String flagId;
	private String content;
	private long createTime;
	private String isSecret;
	private String isSupported;
	private int supportNum;
	private int reviewNum;

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public String getIsSupported() {
		return isSupported;
	}

	public void setIsSupported(String isSupported) {
		this.isSupported = isSupported;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(int reviewNum) {
		this.reviewNum = reviewNum;
	}
}
