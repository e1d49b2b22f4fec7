/*
 * Serializable record of one comment on an answer, read through getters only. It is filled either
 * by deserialization through the no-argument constructor or by the ReviewInfoModel constructor,
 * which copies the same eleven fields from the server's Comment.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One comment on an answer of a question bottle.
 */
public class VoQuestionBottleReviewItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reId;
	private String userId;
	private String nickName;
	private String headImg;
	private String identityType;
	private String isSecret;
	private String toUserId;
	private String toNickName;
	private String toIsSecret;
	private String reContent;
	private long createTime;

	/**
	 * Declared explicitly because declaring the copying constructor removes Java's default one.
	 */
	public VoQuestionBottleReviewItem() {
	}

	/**
	 * The comment just added (model.getReviewInfo()).
	 */
	public VoQuestionBottleReviewItem(ReviewInfoModel model) {
		// model and its reviewInfo must both be non-null, or this line and the next throw
		// NullPointerException. The copy is field by field, so later changes to the Comment's
		// fields do not reach this item.
		Comment comment = model.getReviewInfo();
		reId = comment.getReId();
		userId = comment.getUserId();
		nickName = comment.getNickName();
		headImg = comment.getHeadImg();
		identityType = comment.getIdentityType();
		isSecret = comment.getIsSecret();
		toUserId = comment.getToUserId();
		toNickName = comment.getToNickName();
		toIsSecret = comment.getToIsSecret();
		reContent = comment.getReContent();
		createTime = comment.getCreateTime();
	}

	public String getReId() {
		return reId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getIdentityType() {
		return identityType;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToNickName() {
		return toNickName;
	}

	public String getToIsSecret() {
		return toIsSecret;
	}

	public String getReContent() {
		return reContent;
	}

	public long getCreateTime() {
		return createTime;
	}
}
