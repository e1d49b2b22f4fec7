/*
 * Both fields are read-only with no setters. Subclasses inherit them and add their own payload
 * fields.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * Json实体基类: the status code (as text) and message every reply carries.
 */
public class NetBaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * code is text, so compare it with equals, not as a number.
	 */
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
