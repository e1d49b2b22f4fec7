/*
 * Reply that adds only an int scallop count to NetBaseModel; a missing value reads as 0.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to giveGift: the scallops left.
 */
public class QueryShanbeiBModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private int shanbei;

	public int getShanbei() {
		return shanbei;
	}

}
