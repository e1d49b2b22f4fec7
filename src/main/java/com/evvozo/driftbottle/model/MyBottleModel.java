/*
 * Read-only record of one of my red packet bottles. money and openNum are text while totalNum is
 * an int, so comparing opened with total means parsing openNum first.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One of my red packet bottles.
 */
public class MyBottleModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bottleId;
	private String content;
	/**
	 * contentType is kept as text; nothing here reads its value.
	 */
	private String contentType;
	private String money;
	private String url;
	private String shortPic;
	private String openNum;
	private int totalNum;

	public String getBottleId() {
		return bottleId;
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getMoney() {
		return money;
	}

	public String getUrl() {
		return url;
	}

	public String getShortPic() {
		return shortPic;
	}

	public String getOpenNum() {
		return openNum;
	}

	public int getTotalNum() {
		return totalNum;
	}
}
