/*
 * Paged reply with no logic: changeList holds the ChangeNote entries of one page, and isMore, a
 * String rather than a boolean, tells the caller whether to ask for another.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * One page of exchange orders; isMore is "1" while more pages follow.
 */
public class QueryGiftModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<ChangeNote> changeList;
	private String isMore;

	public List<ChangeNote> getChangeList() {
		return changeList;
	}

	public String getIsMore() {
		return isMore;
	}
}
