/*
 * Serializable, read-only description of an app version: its type code, its text content and its
 * app URL, each exposed only by a getter.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * A version of the app; type "0" is an optional update.
 */
public class VoVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String content;
	private String appUrl;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
