/*
 * A selectable report reason with a numeric type, a display text and a checked flag for the UI.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Report implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;

	public String text;

	public boolean checked = false;

	public Report() {

	}

	public Report(int type, String text) {

		this.type = type;
		this.text = text;

	}

	public static Report parse(JSONObject jObj) {

		Report report = new Report();

		// JSON "id" maps to type and "name" to text; missing keys give 0 and "".
		report.type = jObj.optInt("id");
		report.text = jObj.optString("name");

		return report;
	}

}
