/*
 * Paged reply with no logic: logList carries the MyGiftsModel records of one page, and isMore,
 * kept as a String, tells whether another page exists.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * One page of the gifts given for a bottle; isMore is "0" on the last page.
 */
public class QueryRewardGiftByBottleModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<MyGiftsModel> logList;
	private String isMore;

	public List<MyGiftsModel> getLogList() {
		return logList;
	}

	public String getIsMore() {
		return isMore;
	}
}
