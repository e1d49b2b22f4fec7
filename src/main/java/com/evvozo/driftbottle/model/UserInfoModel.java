/*
 * Adds nothing to User; it gives the queryUserInfo reply its own type.
 */
package com.evvozo.driftbottle.model;

/**
 * The user info of queryUserInfo; UserManager.login copies it into the current User.
 */
public class UserInfoModel extends User {

	private static final long serialVersionUID = 1L;

}
