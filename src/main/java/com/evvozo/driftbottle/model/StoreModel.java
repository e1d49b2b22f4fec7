/*
 * Read-only Serializable record of one store item: private fields with getters only, filled by
 * deserialization. price and type are ints and read 0 when missing.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One item of the charm store.
 */
public class StoreModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csId;
	private String csName;
	private String shortPic;
	private int price;
	private int type;

	public String getCsId() {
		return csId;
	}

	public String getCsName() {
		return csName;
	}

	public String getShortPic() {
		return shortPic;
	}

	public int getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}
}
