/*
 * Response holder for one sent red packet: a VoMySendRedPacketHeadInfo head record, a list of
 * VoMySendRedPacketListItem rows and an isMore string. It shares its list item type with
 * QueryMoreMySendRedBottleModel, which carries the later pages without the head. All three fields
 * are independent references, null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 获取指定我发出的红包详情Model类
 */
public class QueryMySendRedBottleModel extends NetBaseModel {

	private static final long serialVersionUID = -6600569796209413043L;
	
	private String isMore;
	private VoMySendRedPacketHeadInfo redBottleInfo;
	private List<VoMySendRedPacketListItem> redBottleList;
	
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public VoMySendRedPacketHeadInfo getRedBottleInfo() {
		return redBottleInfo;
	}
	public void setRedBottleInfo(VoMySendRedPacketHeadInfo redBottleInfo) {
		this.redBottleInfo = redBottleInfo;
	}
	public List<VoMySendRedPacketListItem> getRedBottleList() {
		return redBottleList;
	}
	public void setRedBottleList(List<VoMySendRedPacketListItem> redBottleList) {
		this.redBottleList = redBottleList;
	}

}
