/*
 * Holds read-only code and msg fields with no setters, so only a parser fills them. code stays
 * text, so compare it with equals.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * Json实体基类 of the replies parsed by hand (PayOrderModel) or through Gson: status code and message.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
