/*
 * Reply wrapping a single VzoneUserInfo. The field is null when the reply has no userInfo object.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to queryNewSpaceInfo: the numbers of a user's space.
 */
public class QueryUInfoBModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private VzoneUserInfo userInfo;

	public VzoneUserInfo getUserInfo() {
		return userInfo;
	}
}
