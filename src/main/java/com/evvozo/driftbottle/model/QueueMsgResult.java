/*
 * Response holder for a page of SecertNotifyModel messages plus an isMore string. Both references
 * are stored and returned unchanged, and both are null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class QueueMsgResult extends NetBaseModel {

	private static final long serialVersionUID = 6699181402205813289L;
	private String isMore;
	private List<SecertNotifyModel> msgList;

	public String getIsMore() {
		return isMore;
	}

	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}

	public List<SecertNotifyModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<SecertNotifyModel> msgList) {
		this.msgList = msgList;
	}

}
