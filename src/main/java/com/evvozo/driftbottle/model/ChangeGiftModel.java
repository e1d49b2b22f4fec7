/*
 * Holds the result of exchanging for flowers: a status code, the flower amount, the charm before
 * and after, income and a message. Every value except income is a String with both getter and
 * setter. Income has only a getter.
 */
package com.evvozo.driftbottle.model;

/**
 * 获取箩鼓衣兑换鲜花的实体
 * 
 */
public class ChangeGiftModel {

	/**
	 * 状态码
	 */
	private String code;

	/**
	 * 鲜花
	 */
	private String giftMoney;

	/**
	 * 原来的魅力值
	 */
	private String charm;

	/**
	 * 更新过的魅力值
	 */
	private String newCharm;

	/**
	 * 收入
	 */
	private int income;

	/**
	 * 消息
	 */
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(String giftMoney) {
		this.giftMoney = giftMoney;
	}

	public String getCharm() {
		return charm;
	}

	public void setCharm(String charm) {
		this.charm = charm;
	}

	public String getNewCharm() {
		return newCharm;
	}

	public void setNewCharm(String newCharm) {
		this.newCharm = newCharm;
	}

	/**
	 * Nothing in this class assigns income, so it reads as 0 unless it is set elsewhere.
	 */
	public int getIncome() {
		return income;
	}

}
