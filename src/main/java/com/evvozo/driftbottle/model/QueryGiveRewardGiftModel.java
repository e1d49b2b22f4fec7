/*
 * Response holder with one int field, shanbei, set and read through a plain getter and setter; it
 * reads 0 until set.
 */
package com.evvozo.driftbottle.model;

public class QueryGiveRewardGiftModel extends NetBaseModel {

	private static final long serialVersionUID = 4729573090370620852L;

	private int shanbei;
	
	public int getShanbei() {
		return shanbei;
	}
	public void setShanbei(int shanbei) {
		this.shanbei = shanbei;
	}
	
}
