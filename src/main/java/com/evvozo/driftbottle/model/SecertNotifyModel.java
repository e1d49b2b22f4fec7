/*
 * Read-only Serializable record of one notice about a secret. Every field has a getter and none
 * has a setter, so the values come only from deserialization. All fields but createTime are
 * Strings, so flags such as isSecret and identityType arrive as text rather than numbers.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One notice of a secret (a comment or a like on it).
 */
public class SecertNotifyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	/**
	 * id, reId and parentId are kept as separate Strings, and any of them is null when the notice
	 * leaves it out.
	 */
	private String id;
	private String reId;
	private String parentId;
	private String action;
	private String nickName;
	private String headImg;
	private String identityType;
	private String isSecret;
	private String content;
	private String contentType;
	private String shortPic;
	private String reContent;
	/**
	 * A primitive long, so a missing time reads as 0 rather than null.
	 */
	private long createTime;

	public String getMsgId() {
		return msgId;
	}

	public String getId() {
		return id;
	}

	public String getReId() {
		return reId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getAction() {
		return action;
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

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getShortPic() {
		return shortPic;
	}

	public String getReContent() {
		return reContent;
	}

	public long getCreateTime() {
		return createTime;
	}
}
