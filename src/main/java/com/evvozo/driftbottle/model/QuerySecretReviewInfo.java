/*
 * Response holder whose secretInfo field is a SecretReviewInfoModel, not the SecretInfoModel that
 * QuerySecertInfo keeps under the same field name.
 */
package com.evvozo.driftbottle.model;

public class QuerySecretReviewInfo extends NetBaseModel {

	private static final long serialVersionUID = -1190026812157731963L;
	private SecretReviewInfoModel secretInfo;

	public SecretReviewInfoModel getSecretInfo() {
		return secretInfo;
	}

	public void setSecretInfo(SecretReviewInfoModel secretInfo) {
		this.secretInfo = secretInfo;
	}
}
