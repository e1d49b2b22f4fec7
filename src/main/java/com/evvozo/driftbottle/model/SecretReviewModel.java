/*
 * Holds one comment, its author and target, flags and counters, plus a list of nested comments
 * under it. The Comment constructor copies most fields from a Comment and starts an empty child
 * list. The no-arg constructor leaves every field at its default, so subReviewList stays null
 * until it is set. buildSecretComment then pulls the identifying fields, a target id and an
 * operation string into a SecretComment.
 */
package com.evvozo.driftbottle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 评论
 * 
 */
public class SecretReviewModel {
 
	/**
	 * Never filled by either constructor, so it stays null until setTempHeadImg is called; it is
	 * separate from headImg.
	 */
	private String tempHeadImg;    // 临时展示的用户头像
	private String reId; // 评论ID
	private String userId; // 发表评论用户ID
	private String toUserId; // 被评论用户ID
	private String nickName; // 用户名
	private String toNickName; // 被评论用户名
	private String headImg; // 发送用户头像
	private String toHeadImg; // 被评论用户头像
	/**
	 * Stored as an int flag rather than a boolean; the Comment constructor copies it from
	 * Comment.getIsVIP.
	 */
	private int isVIP; // 发表评论用户是否为VIP
	/**
	 * The Comment constructor always sets this to 0 whatever the source comment holds, so any
	 * other value must be set afterwards.
	 */
	private int toVIP; // 被评论用户是否为VIP
	private String reContent; // 评论内容
	private String parentId; // 父评论ID
	private int state; // 状态
	private String isSecret; // 评论是否屏蔽
	private String toIsSecret; // 父评论是否已屏蔽
	private String identityType; // 身份类型
	private String isSupported; // 是否点过赞
	private Long createTime; // 评论时间
	private int supportNum; // 点赞数
	/**
	 * Kept apart from subReviewList: neither setter updates the other, so the count and the list
	 * size can differ.
	 */
	private int subReviewNum; // 二级评论数
	/**
	 * Null after the no-arg constructor and an empty ArrayList after the Comment constructor;
	 * callers iterating it must know which one built the object.
	 */
	private List<SecretReviewModel> subReviewList;
	
	/**
	 * Leaves the String and Long fields null and the int fields 0; used where fields are filled
	 * one by one through setters.
	 */
	public SecretReviewModel() {
		
	}
	
	/**
	 * Copies the comment's ids, names, images, content, flags, time and support count; toVIP and
	 * subReviewNum start at 0 and tempHeadImg is left null.
	 */
	public SecretReviewModel(Comment comment) {
		reId = comment.getReId();
		userId = comment.getUserId();
		toUserId = comment.getToUserId();
		nickName = comment.getNickName();
		toNickName = comment.getToNickName();
		headImg = comment.getHeadImg();
		toHeadImg = comment.getToHeadImg();
		isVIP = comment.getIsVIP();
		toVIP = 0;
		reContent = comment.getReContent();
		parentId = comment.getParentId();
		state = comment.getState();
		isSecret = comment.getIsSecret();
		toIsSecret = comment.getToIsSecret();
		identityType = comment.getIdentityType();
		isSupported = comment.getIsSupported();
		createTime = comment.getCreateTime();
		supportNum = comment.getSupportNum();
		// Not taken from the comment; a caller that wants a real child count must call
		// setSubReviewNum after attaching children.
		subReviewNum = 0;
		subReviewList = new ArrayList<SecretReviewModel>();
	}

	/**
	 * Copies only reId, userId, toUserId, parentId and createTime from this object, plus the given
	 * secretId and ops; content, names, images, flags and counts are not carried over.
	 */
	public SecretComment buildSecretComment(String ops, String secretId) {
		SecretComment secretDelata = new SecretComment();
		secretDelata.setReId(this.reId);
		secretDelata.setSecretId(secretId);
		secretDelata.setUserId(this.userId);
		secretDelata.setToUserId(this.toUserId);
		secretDelata.setParentId(this.parentId);
		secretDelata.setCreateTime(this.createTime);
		// The ops argument is stored as given through setData, with no check here; a null ops
		// passes straight through.
		secretDelata.setData(ops);
		return secretDelata;
	}

	public String getTempHeadImg() {
		return tempHeadImg;
	}

	public void setTempHeadImg(String tempHeadImg) {
		this.tempHeadImg = tempHeadImg;
	}

	public String getReId() {
		return reId;
	}

	public void setReId(String reId) {
		this.reId = reId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getToHeadImg() {
		return toHeadImg;
	}

	public void setToHeadImg(String toHeadImg) {
		this.toHeadImg = toHeadImg;
	}

	public int getIsVIP() {
		return isVIP;
	}

	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public int getToVIP() {
		return toVIP;
	}

	public void setToVIP(int toVIP) {
		this.toVIP = toVIP;
	}

	public String getReContent() {
		return reContent;
	}

	public void setReContent(String reContent) {
		this.reContent = reContent;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public void setIsSecret(String isSecret) {
		this.isSecret = isSecret;
	}

	public String getToIsSecret() {
		return toIsSecret;
	}

	public void setToIsSecret(String toIsSecret) {
		this.toIsSecret = toIsSecret;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public String getIsSupported() {
		return isSupported;
	}

	public void setIsSupported(String isSupported) {
		this.isSupported = isSupported;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getSubReviewNum() {
		return subReviewNum;
	}

	public void setSubReviewNum(int subReviewNum) {
		this.subReviewNum = subReviewNum;
	}

	public List<SecretReviewModel> getSubReviewList() {
		return subReviewList;
	}

	public void setSubReviewList(List<SecretReviewModel> subReviewList) {
		// Replaces the list reference outright, so lists built by the Comment constructor are
		// discarded, and subReviewNum is not recalculated.
		this.subReviewList = subReviewList;
	}

	

}
