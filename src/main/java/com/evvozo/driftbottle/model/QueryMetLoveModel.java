/*
 * Response holder for a page of VoMeetLoveInfo entries plus an isMore string, kept as a String
 * rather than a boolean. The setters store the given references as they are, and the getters
 * return them unchanged; both are null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 相遇Model类
 */
public class QueryMetLoveModel extends NetBaseModel {

	private static final long serialVersionUID = -1486123685001182709L;
	
	private String isMore;
	
	private List<VoMeetLoveInfo> metLoveList;

	public String getIsMore() {
		return isMore;
	}

	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}

	public List<VoMeetLoveInfo> getMetLoveList() {
		return metLoveList;
	}

	public void setMetLoveList(List<VoMeetLoveInfo> metLoveList) {
		this.metLoveList = metLoveList;
	}

}
