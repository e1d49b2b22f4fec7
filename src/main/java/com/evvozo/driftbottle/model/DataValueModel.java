/*
 * Key/value pair of constant data. Its natural order follows the numeric value of the key, not the
 * text.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One key and value of the server's constant data; sorted by the key as a number.
 */
public class DataValueModel implements Serializable, Comparable<DataValueModel> {

	private static final long serialVersionUID = 1L;

	private String dataKey;
	private String dataValue;

	@Override
	public int compareTo(DataValueModel another) {
		// Numeric order differs from string order: "10" sorts after "9". For keys "2", "10" and
		// "x", the order is "x" (counted as 0), then "2", then "10".
		return Long.compare(number(dataKey), number(another.dataKey));
	}

	/**
	 * Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so
	 * both count as 0.
	 */
	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
