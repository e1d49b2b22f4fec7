package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * Reply to the bottle moving query (queryBottleMoving): comments on the user's bottles, newest
 * first.
 */
public class SpaceMsgModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<Comment> msgList;

	public List<Comment> getMsgList() {
		return msgList;
	}
}
