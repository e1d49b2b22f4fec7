/*
 * Plain Serializable carrier that the caller fills through setters, so it can travel in an Intent
 * extra. Nothing here checks, converts or derives any field; each getter returns exactly what was
 * set.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * The other player of a guessing game bottle, handed to the game screen.
 */
public class GameOpponentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String headImg;
	private String bottleId;
	private String content;
	/**
	 * Neither money nor position is checked here. Each holds whatever the caller set, or 0 if
	 * never set.
	 */
	private int money;
	private int position;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setBottleId(String bottleId) {
		this.bottleId = bottleId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setPosition(int position) {
		this.position = position;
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

	public String getBottleId() {
		return bottleId;
	}

	public String getContent() {
		return content;
	}

	public int getMoney() {
		return money;
	}

	public int getPosition() {
		return position;
	}
}
