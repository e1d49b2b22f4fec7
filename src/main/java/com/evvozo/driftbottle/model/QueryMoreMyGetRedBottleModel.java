/*
 * Response holder for a further page of VoMyGetRedPacketListItem entries and an isMore string.
 * Unlike QueryMyGetRedBottleModel it has no head record, only the list and the flag, and both are
 * null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 获取更多我领取的红包详情列表Model类
 */
public class QueryMoreMyGetRedBottleModel extends NetBaseModel {

	private static final long serialVersionUID = -3044285745711282261L;

	private String isMore;
	private List<VoMyGetRedPacketListItem> redBottleList;

	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public List<VoMyGetRedPacketListItem> getRedBottleList() {
		return redBottleList;
	}
	public void setRedBottleList(List<VoMyGetRedPacketListItem> redBottleList) {
		this.redBottleList = redBottleList;
	}
	
}
