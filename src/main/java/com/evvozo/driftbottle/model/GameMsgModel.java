/*
 * Holds only bUId, read-only with no setter, so only the parser fills it.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * The result of a guessing game, from the gameResultInfo of a reply.
 */
public class GameMsgModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bUId;

	public String getbUId() {
		return bUId;
	}
}
