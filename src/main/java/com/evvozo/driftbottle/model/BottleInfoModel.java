/*
 * Reply wrapper that adds one BottleInfo to NetBaseModel's code and message. The setter also lets
 * code build one locally.
 */
package com.evvozo.driftbottle.model;

/**
 * One bottle, as a reply or as the tag of a red packet bottle view.
 */
public class BottleInfoModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private BottleInfo bottleInfo;

	public BottleInfo getBottleInfo() {
		return bottleInfo;
	}

	public void setBottleInfo(BottleInfo bottleInfo) {
		this.bottleInfo = bottleInfo;
	}
}
