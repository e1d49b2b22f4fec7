/*
 * Serializable holder of one rewarding user's id and head image, filled only through its two
 * setters.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One user who rewarded a bottle.
 */
public class VoRewardItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String headImg;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
