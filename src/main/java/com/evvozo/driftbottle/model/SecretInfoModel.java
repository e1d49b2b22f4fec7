/*
 * Converts between a Secret entity and a view model of it. The constructor copies a Secret's
 * fields and turns its numeric id and flags into strings. bulidSecret builds a new Secret from the
 * current field values and parses those strings back. Setter changes made between the two calls
 * reach the rebuilt Secret only for the fields bulidSecret reads; userId, shortPic and reviewList
 * are never written back.
 */
package com.evvozo.driftbottle.model;

import com.evvozo.driftbottle.entity.Secret;
import com.elmetec.manager.TextManager;

import java.util.List;

public class SecretInfoModel {

	private String secretId;
	private String content;
	private int contentType;
	private int supportNum;
	private int reviewNum;
	private Long createTime;
	private String isSecret;
	/**
	 * Shares the same User object with the source Secret; the constructor and bulidSecret both
	 * pass the reference without copying it, so edits to it show on both sides.
	 */
	private User userInfo;
	private String isSupported;
	private String shortPic;
	private String url;
	private String beLongUserId;
	private int clientState;
	private int serverState;

	/**
	 * Never filled by the constructor and not carried by bulidSecret; it stays null until
	 * setReviewList is called.
	 */
	private List<SecretReviewModel> reviewList;

	private String userId;

	/**
	 * secret must be non-null, because its fields are read at once; its userInfo may be null.
	 */
	public SecretInfoModel(Secret secret) {

		beLongUserId = secret.belongUserId;
		// Concatenation turns the number into decimal text, so 42 becomes "42", which bulidSecret
		// parses back to 42.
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

		// When the Secret has no user, both userInfo and userId stay null.
		if (secret.userInfo != null) {
			userInfo = secret.userInfo;
			userId = secret.userInfo.getUserId();
		}
	}

	/**
	 * Reverse of the constructor. When a TextManager.isIntStr check fails, that Secret field keeps its
	 * default value.
	 */
	public Secret bulidSecret() {
		Secret secret = new Secret();
		secret.belongUserId = beLongUserId;
		if (TextManager.isIntStr(secretId)) {
			secret.secretId = Integer.parseInt(secretId);
		}
		// clientId gets the raw string whether or not it parsed. For "42" both fields get the id;
		// for "abc" only clientId does, and secretId keeps its default.
		secret.clientId = secretId;
		secret.content = content;
		secret.url = url;
		secret.supportNum = supportNum;
		secret.reviewNum = reviewNum;
		secret.contentType = contentType;
		secret.clientState = clientState;
		secret.serverState = serverState;
		secret.createTime = createTime;
		secret.userInfo = userInfo;
		if (TextManager.isIntStr(isSecret)) {
			secret.isSecret = Integer.parseInt(isSecret);
		}
		if (TextManager.isIntStr(isSupported)) {
			secret.isSupported = Integer.parseInt(isSupported);
		}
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

	/**
	 * bulidSecret ignores shortPic; the rebuilt Secret's url comes from url alone.
	 */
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
	 * bulidSecret does not read userId, so a change made here never reaches the rebuilt Secret.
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

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public List<SecretReviewModel> getReviewList() {
		return reviewList;
	}

	public void setReviewList(List<SecretReviewModel> reviewList) {
		this.reviewList = reviewList;
	}

	public String getBeLongUserId() {
		return beLongUserId;
	}

	public void setBeLongUserId(String beLongUserId) {
		this.beLongUserId = beLongUserId;
	}

}
