/*
 * Response holder wrapping one SecretInfoModel in the field secretInfo, which stays null until
 * set.
 */
package com.evvozo.driftbottle.model;

public class QuerySecertInfo extends NetBaseModel {

	private static final long serialVersionUID = 7300244732956760857L;
	private SecretInfoModel secretInfo;

	public SecretInfoModel getSecretInfo() {
		return secretInfo;
	}

	public void setSecretInfo(SecretInfoModel secretInfo) {
		this.secretInfo = secretInfo;
	}

}
