/*
 * Base for JSON results carrying a status code and message.
 */
package com.evvozo.driftbottle.model;

/**
 * Json实体基类
 */
public class BaseModel2 {

	public int code;

	public String msg;
	
}
