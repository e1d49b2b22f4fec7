/*
 * Describes one call record: its cost, time, durations, the calling and called users' ids, names,
 * images and money, plus a call type. Each user is held twice, once as flat fields and once as a
 * BaseUserInfo. No method relates the values, so each field holds exactly what was last set.
 */
package com.evvozo.driftbottle.model;

public class VoCallOrderItem {
	/**
	 * An int, so amounts are whole units; nothing here checks sign or overflow.
	 */
	private int cost;
	/**
	 * A primitive long, so an unset time reads as 0 rather than null.
	 */
	private long createTime;
	/**
	 * duration, freeDuration and payDuration are stored independently; no code here derives one
	 * from the others or checks that they add up.
	 */
	private int duration;
	private int freeDuration;
	private String fromUserHeadImg;
	private String fromUserId;
	private String fromUserNickName;
	/**
	 * fromUserPay and toUserIncome are set separately from cost; this class does not compute
	 * either from the other.
	 */
	private int fromUserPay;
	private int payDuration;
	private String toUserHeadImg;
	private String toUserId;
	private int toUserIncome;
	private String toUserNickName;
	/**
	 * A plain int with no constants defined here, so its values are whatever the producer of the
	 * record uses.
	 */
	private int callType;
	/**
	 * Nothing keeps fromUserInfo and toUserInfo in step with the flat fromUser and toUser fields;
	 * either set may be filled while the other is null.
	 */
	private BaseUserInfo fromUserInfo;
	private BaseUserInfo toUserInfo;

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFreeDuration() {
		return freeDuration;
	}

	public void setFreeDuration(int freeDuration) {
		this.freeDuration = freeDuration;
	}

	public String getFromUserHeadImg() {
		return fromUserHeadImg;
	}

	public void setFromUserHeadImg(String fromUserHeadImg) {
		this.fromUserHeadImg = fromUserHeadImg;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserNickName() {
		return fromUserNickName;
	}

	public void setFromUserNickName(String fromUserNickName) {
		this.fromUserNickName = fromUserNickName;
	}

	public int getFromUserPay() {
		return fromUserPay;
	}

	public void setFromUserPay(int fromUserPay) {
		this.fromUserPay = fromUserPay;
	}

	public int getPayDuration() {
		return payDuration;
	}

	public void setPayDuration(int payDuration) {
		this.payDuration = payDuration;
	}

	public String getToUserHeadImg() {
		return toUserHeadImg;
	}

	public void setToUserHeadImg(String toUserHeadImg) {
		this.toUserHeadImg = toUserHeadImg;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getToUserIncome() {
		return toUserIncome;
	}

	public void setToUserIncome(int toUserIncome) {
		this.toUserIncome = toUserIncome;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public void setToUserNickName(String toUserNickName) {
		this.toUserNickName = toUserNickName;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public BaseUserInfo getFromUserInfo() {
		return fromUserInfo;
	}

	public void setFromUserInfo(BaseUserInfo fromUserInfo) {
		this.fromUserInfo = fromUserInfo;
	}

	public BaseUserInfo getToUserInfo() {
		return toUserInfo;
	}

	public void setToUserInfo(BaseUserInfo toUserInfo) {
		this.toUserInfo = toUserInfo;
	}
	
	
	
}
