/*
 * Network response that describes the bill for one call. It holds the cost and the total, free and
 * paid durations, the ids of the caller and the callee, what the caller paid, what the callee
 * earned in points, and the caller's balance. All fields are private and reached through plain
 * getters and setters, and nothing in the class checks one field against another.
 */
package com.evvozo.driftbottle.model;

public class GetCurrentBillModel extends NetBaseModel{
	private int cost;//通话花费
	private int duration;//通话时长
	private int freeDuration;//免费时长
	private String fromUserId;//主叫id
	private int fromUserPay;//主叫实付,确保和cost一致
	private int payDuration;//主叫收费时长
	private String toUserId;//被叫id
	private int toUserIncome;//被叫收入（积分）
	private int fromUserBalance;
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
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
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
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
	public int getFromUserBalance() {
		return fromUserBalance;
	}
	public void setFromUserBalance(int fromUserBalance) {
		this.fromUserBalance = fromUserBalance;
	}
	
}
