/*
 * Network response holding one page of call-order items, with isMore telling whether another page
 * can be requested.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class GetBillModel extends NetBaseModel{
	private int isMore;
	private List<VoCallOrderItem> list;
	
	public int getIsMore() {
		return isMore;
	}
	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}
	public List<VoCallOrderItem> getList() {
		return list;
	}
	public void setList(List<VoCallOrderItem> list) {
		this.list = list;
	}
}
