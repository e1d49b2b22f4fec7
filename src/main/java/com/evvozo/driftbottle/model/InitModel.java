/*
 * Wraps one InitInfo, read-only and null unless the reply parser set it.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to init.
 */
public class InitModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private InitInfo initInfo;

	public InitInfo getInitInfo() {
		return initInfo;
	}
}
