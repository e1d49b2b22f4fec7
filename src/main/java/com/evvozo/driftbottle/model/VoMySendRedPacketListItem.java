/*
 * Read-only list entry that pairs a String paging cursor with the bottle info of one red packet;
 * bottleInfo is null when the reply leaves it out.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One red packet I sent; flagId is the paging cursor.
 */
public class VoMySendRedPacketListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String flagId;
	private VoRedPacketBottleInfo bottleInfo;

	public String getFlagId() {
		return flagId;
	}

	public VoRedPacketBottleInfo getBottleInfo() {
		return bottleInfo;
	}
}
