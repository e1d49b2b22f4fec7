/*
 * Response holder for a further page of VoMySendRedPacketListItem entries and an isMore string.
 * Unlike QueryMySendRedBottleModel it has no head record, only the list and the flag, and both are
 * null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 获取更多我发出的红包详情Model类
 */
public class QueryMoreMySendRedBottleModel extends NetBaseModel {

	private static final long serialVersionUID = 2945537116988155324L;
	
	private String isMore;
	private List<VoMySendRedPacketListItem> redBottleList;
	
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public List<VoMySendRedPacketListItem> getRedBottleList() {
		return redBottleList;
	}
	public void setRedBottleList(List<VoMySendRedPacketListItem> redBottleList) {
		this.redBottleList = redBottleList;
	}

}
