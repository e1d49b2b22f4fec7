/*
 * Response holder for a page of VoTelBoothUserInfo entries plus a continuation flag.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 热聊列表Model类
 */
public class QueryTelBoothListModel extends NetBaseModel {
	
	private static final long serialVersionUID = 2779243479165483038L;
	
	/**
	 * An int here, unlike the String isMore of the other list holders, so it reads 0 when never
	 * set.
	 */
	private int isMore;
	
	private List<VoTelBoothUserInfo> list;

	public int getIsMore() {
		return isMore;
	}

	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}

	public List<VoTelBoothUserInfo> getList() {
		return list;
	}

	public void setList(List<VoTelBoothUserInfo> list) {
		this.list = list;
	}

}
