/*
 * Gift record mixing private fields with accessors and public fields. shortPic and isNew can only
 * be read. giftType and giftId are public and can be written directly.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One gift (store item, or a gift sent in a chat).
 */
public class GiftsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String giftName;
	private String picUrl;
	private String shortPic;
	private int price;
	private int charm;
	/**
	 * isNew is kept as text, unlike the int fields price and charm.
	 */
	private String isNew;
	/**
	 * Public field with no accessor; it is read and written directly.
	 */
	public int giftType;
	/** 礼物ID, sent with giveGift */
	public String giftId;

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getShortPic() {
		return shortPic;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCharm() {
		return charm;
	}

	public void setCharm(int charm) {
		this.charm = charm;
	}

	public String getIsNew() {
		return isNew;
	}
}
