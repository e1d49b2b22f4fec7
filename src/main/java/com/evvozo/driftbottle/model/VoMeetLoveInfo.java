/*
 * A User subclass, so each entry carries the met user's profile plus four meeting fields. equals
 * and hashCode come from User and compare userId only, so two meetings with the same user count as
 * equal.
 */
package com.evvozo.driftbottle.model;

/**
 * One user met by the random voice match, kept in the meeting log.
 */
public class VoMeetLoveInfo extends User {

	private static final long serialVersionUID = 1L;

	private int flagId;
	private String bottleId;
	private String loveType;
	/**
	 * A boxed Long, so it can be null when no time was given, unlike the int flagId.
	 */
	private Long loveTime;

	public int getFlagId() {
		return flagId;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	public String getBottleId() {
		return bottleId;
	}

	public void setBottleId(String bottleId) {
		this.bottleId = bottleId;
	}

	public String getLoveType() {
		return loveType;
	}

	public void setLoveType(String loveType) {
		this.loveType = loveType;
	}

	public Long getLoveTime() {
		return loveTime;
	}

	public void setLoveTime(Long loveTime) {
		this.loveTime = loveTime;
	}
}
