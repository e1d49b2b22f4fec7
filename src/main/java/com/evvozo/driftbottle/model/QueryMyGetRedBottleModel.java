/*
 * Response holder for one received red packet: a VoMyGetRedPacketHeadInfo head record, a list of
 * VoMyGetRedPacketListItem rows and an isMore string. It shares its list item type with
 * QueryMoreMyGetRedBottleModel, which carries the later pages without the head. All three fields
 * are independent references, null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 获取指定我收到的红包详情Model类
 */
public class QueryMyGetRedBottleModel extends NetBaseModel {

	private static final long serialVersionUID = 7307027184446537705L;

	private String isMore;
	private VoMyGetRedPacketHeadInfo redBottleInfo;
	private List<VoMyGetRedPacketListItem> redBottleList;

	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public VoMyGetRedPacketHeadInfo getRedBottleInfo() {
		return redBottleInfo;
	}
	public void setRedBottleInfo(VoMyGetRedPacketHeadInfo redBottleInfo) {
		this.redBottleInfo = redBottleInfo;
	}
	public List<VoMyGetRedPacketListItem> getRedBottleList() {
		return redBottleList;
	}
	public void setRedBottleList(List<VoMyGetRedPacketListItem> redBottleList) {
		this.redBottleList = redBottleList;
	}
	
}
