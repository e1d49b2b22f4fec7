/*
 * Plain Serializable holder of one payment order, filled through its setters and passed on in one
 * piece. It has no logic of its own.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * An order to pay (recharge, VIP); money in fen, payType "ALIPAY" or "WEIXIN".
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * An int number of fen, so 100 is one yuan and the largest amount it can hold, 2147483647, is
	 * about 21.47 million yuan.
	 */
	private int money;
	private String payType;
	private String useType;
	private String desc;
	private String customInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getUseType() {
		return useType;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
