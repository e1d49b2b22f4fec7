/*
 * Converts between a Secret entity and a view model that holds a reduced copy of its user as a
 * BaseUserInfo. The constructor copies the Secret's fields, turns its id and flags into strings,
 * and copies nine user fields into a new BaseUserInfo. bulidSecret reverses this by building a new
 * Secret and a new User from those nine fields. Unlike SecretInfoModel, userId here holds the
 * Secret's belongUserId rather than the user's own id, and no user object is shared between the
 * two sides.
 */
package com.evvozo.driftbottle.model;

import com.evvozo.driftbottle.entity.Secret;
import com.elmetec.manager.TextManager;

public class SecretReviewInfoModel {

	private String secretId;
	private String content;
	private int contentType;
	private int supportNum;
	private int reviewNum;
	private Long createTime;
	private String isSecret;
	private String isSupported;
	private String shortPic;
	private String url;
	private int clientState;
	private int serverState;

	/**
	 * Not set by the constructor and not used by bulidSecret; it travels only through its own
	 * getter and setter.
	 */
	private SecretReviewModel reviewInfo;

	private BaseUserInfo userInfo;

	private String userId;

	/**
	 * Both secret and secret.userInfo must be non-null, because the user's fields are read without
	 * a check; a Secret with no user throws NullPointerException here.
	 */
	public SecretReviewInfoModel(Secret secret) {

		// Round-trips through bulidSecret, which writes it back into belongUserId.
		userId = secret.belongUserId;
		secretId = "" + secret.secretId;
		content = secret.content;
		contentType = secret.contentType;
		supportNum = secret.supportNum;
		reviewNum = secret.reviewNum;
		createTime = secret.createTime;
		isSecret = "" + secret.isSecret;
		isSupported = "" + secret.isSupported;
		shortPic = secret.url;
		url = secret.url;
		clientState = secret.clientState;
		serverState = secret.serverState;

		// Copying into a fresh BaseUserInfo detaches this model from the Secret's User, so later
		// changes to either are not seen by the other; any User fields beyond these nine are not
		// carried.
		BaseUserInfo info = new BaseUserInfo();
		User bUser = secret.userInfo;
		info.setUserId(bUser.getUserId());
		info.setNickName(bUser.getNickName());
		info.setHeadImg(bUser.getHeadImg());
		info.setTempHeadImg(bUser.getTempHeadImg());
		info.setAge(bUser.getAge());
		info.setIdentityType(bUser.getIdentityType());
		info.setIsVIP(bUser.getIsVIP());
		info.setLevel(bUser.getLevel());
		info.setState(bUser.getState());
		userInfo = info;
	}

	public Secret bulidSecret() {
		Secret secret = new Secret();
		secret.belongUserId = userId;
		// When a TextManager.isIntStr check fails, that Secret field keeps its default value.
		if (TextManager.isIntStr(secretId)) {
			secret.secretId = Integer.parseInt(secretId);
		}
		// Set from the raw string even when it does not parse, so "abc" lands in clientId while
		// secretId keeps its default.
		secret.clientId = secretId;
		secret.content = content;
		secret.url = url;
		secret.supportNum = supportNum;
		secret.reviewNum = reviewNum;
		secret.contentType = contentType;
		secret.clientState = clientState;
		secret.serverState = serverState;
		secret.createTime = createTime;

		// userInfo must be non-null here, so after setUserInfo(null) this throws
		// NullPointerException; the new User gets only the nine fields copied below.
		User info = new User();
		info.setUserId(userInfo.getUserId());
		info.setNickName(userInfo.getNickName());
		info.setIdentityType(userInfo.getIdentityType());
		info.setHeadImg(userInfo.getHeadImg());
		info.setTempHeadImg(userInfo.getTempHeadImg());
		info.setState(userInfo.getState());
		info.setAge(userInfo.getAge());
		info.setIsVIP(userInfo.getIsVIP());
		info.setLevel(userInfo.getLevel());

		if (TextManager.isIntStr(isSecret)) {
			secret.isSecret = Integer.parseInt(isSecret);
		}
		if (TextManager.isIntStr(isSupported)) {
			secret.isSupported = Integer.parseInt(isSupported);
		}
		secret.userInfo = info;
		return secret;
	}

	public int getClientState() {
		return clientState;
	}

	public void setClientState(int clientState) {
		this.clientState = clientState;
	}

	public int getServerState() {
		return serverState;
	}

	public void setServerState(int serverState) {
		this.serverState = serverState;
	}

	public String getShortPic() {
		return shortPic;
	}

	public void setShortPic(String shortPic) {
		this.shortPic = shortPic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsSupported() {
		return isSupported;
	}

	public void setIsSupported(String isSupported) {
		this.isSupported = isSupported;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Feeds the rebuilt Secret's belongUserId, not the id of its user, which comes from userInfo.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSecretId() {
		return secretId;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public void setIsSecret(String isSecret) {
		this.isSecret = isSecret;
	}

	public BaseUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(BaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public SecretReviewModel getReviewInfo() {
		return reviewInfo;
	}

	public void setReviewInfo(SecretReviewModel reviewInfo) {
		this.reviewInfo = reviewInfo;
	}

}
