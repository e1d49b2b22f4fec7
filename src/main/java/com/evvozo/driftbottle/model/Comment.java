/*
 * Holds one comment, filled by parse field by field from a JSONObject. Getters expose every field.
 * A few setters (reId, parentId, userId, nickName, headImg, content, state, createTime) let code
 * edit the comment or build one locally. bottleId is public and parse never sets it.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 留言: one comment on a bottle or a secret (toUserId and the to* fields name the comment it answers).
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reId;
	private String parentId;
	private String userId;
	private String nickName;
	private String headImg;
	private String identityType;
	private int isVIP;
	/**
	 * isSecret and toIsSecret are kept as text, as sent.
	 */
	private String isSecret;
	private String toUserId;
	private String toNickName;
	private String toHeadImg;
	private String toIsSecret;
	private String reContent;
	/**
	 * isSupported stays text, while supportNum is a count read with optInt.
	 */
	private String isSupported;
	private int supportNum;
	private int state;
	private long createTime;
	private long reTime;
	/** The bottle a bottle-moving notice (queryBottleMoving) is about. */
	public String bottleId;

	/**
	 * key tells which node of a bottle the comment came from (BottleInfo.parse); every node
	 * carries the same keys. Missing keys give 0 or an empty string.
	 */
	public static Comment parse(JSONObject json, int key) {
		// A null json returns a Comment with null strings and zero numbers. A json missing some
		// keys gives "" for those strings instead, so callers cannot count on one form of empty.
		Comment comment = new Comment();
		if (json != null) {
			comment.reId = json.optString("reId");
			comment.parentId = json.optString("parentId");
			comment.userId = json.optString("userId");
			comment.nickName = json.optString("nickName");
			comment.headImg = json.optString("headImg");
			comment.identityType = json.optString("identityType");
			// optInt gives 0 for a missing or non-numeric value, and a numeric string such as "1"
			// becomes 1.
			comment.isVIP = json.optInt("isVIP");
			comment.isSecret = json.optString("isSecret");
			comment.toUserId = json.optString("toUserId");
			comment.toNickName = json.optString("toNickName");
			comment.toHeadImg = json.optString("toHeadImg");
			comment.toIsSecret = json.optString("toIsSecret");
			comment.reContent = json.optString("reContent");
			comment.isSupported = json.optString("isSupported");
			comment.supportNum = json.optInt("supportNum");
			comment.state = json.optInt("state");
			// optLong gives 0 when the key is missing, and also parses a number sent as a string.
			comment.createTime = json.optLong("createTime");
			comment.reTime = json.optLong("reTime");
		}
		return comment;
	}

	public String getReId() {
		return reId;
	}

	public void setReId(String reId) {
		this.reId = reId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getIdentityType() {
		return identityType;
	}

	public int getIsVIP() {
		return isVIP;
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

	public String getToHeadImg() {
		return toHeadImg;
	}

	public String getToIsSecret() {
		return toIsSecret;
	}

	public String getReContent() {
		return reContent;
	}

	public void setReContent(String reContent) {
		this.reContent = reContent;
	}

	public String getIsSupported() {
		return isSupported;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getReTime() {
		return reTime;
	}
}
