/*
 * Read-only record of one giver, with a charm count and a giveTime stored as a long.
 * GiftWallAdapter reads only the head image.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One gift given to the user for a bottle; giftUId is the paging cursor.
 */
public class MyGiftsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String giftUId;
	private String userId;
	private String nickName;
	private String headImg;
	private int charm;
	private long giveTime;

	public String getGiftUId() {
		return giftUId;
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

	public int getCharm() {
		return charm;
	}

	public long getGiveTime() {
		return giveTime;
	}
}
