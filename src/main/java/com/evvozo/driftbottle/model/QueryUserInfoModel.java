/*
 * Holder for one UserInfoModel; it extends BaseModel rather than NetBaseModel, unlike the other
 * query holders here.
 */
package com.evvozo.driftbottle.model;

public class QueryUserInfoModel extends BaseModel {

	private static final long serialVersionUID = -6568449684681707309L;

	private UserInfoModel userInfo;

	public UserInfoModel getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoModel userInfo) {
		this.userInfo = userInfo;
	}

}
