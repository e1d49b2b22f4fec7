/*
 * Reply model carrying a gift list and an int scallop count.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * Reply to queryGift: the gifts on sale and the user's scallops.
 */
public class QueryGiftBModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<GiftsModel> giftList;
	/**
	 * A primitive, so a reply without it reads as 0 scallops.
	 */
	private int shanbei;

	public List<GiftsModel> getGiftList() {
		return giftList;
	}

	public int getShanbei() {
		return shanbei;
	}

}
