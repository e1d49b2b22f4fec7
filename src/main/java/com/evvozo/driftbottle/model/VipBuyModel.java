/*
 * Read-only Serializable sale item with getters only. disPrice sits beside price as a second int
 * amount, labelled by disName. Both amounts are in fen, so 990 is 9.90 yuan, and a missing one
 * reads as 0.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One item for sale (VIP, scallops, call time); prices in fen.
 */
public class VipBuyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;
	private int price;
	private int disPrice;
	private String disName;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getPrice() {
		return price;
	}

	public int getDisPrice() {
		return disPrice;
	}

	public String getDisName() {
		return disName;
	}
}
