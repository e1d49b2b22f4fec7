/*
 * Mutable Serializable record that a caller fills through its setters and passes to the report
 * screen in one piece. The lower-case b after get and set in getbUserId and setbUserId follows the
 * field name bUserId.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * What a report (投诉) is about, handed to the report screen.
 */
public class TousuModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String bUserId;
	private String bUserName;
	/**
	 * An int that stays 0 until setReportType is called.
	 */
	private int reportType;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getbUserId() {
		return bUserId;
	}

	public void setbUserId(String bUserId) {
		this.bUserId = bUserId;
	}

	public void setbUserName(String bUserName) {
		this.bUserName = bUserName;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
