/*
 * Reply whose money sits one level down, in a nested accountInfo object.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * Reply to queryAccount: the user's account.
 */
public class UserAccountInfo extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private AccountInfo accountInfo;

	/**
	 * The nested class matches the reply's accountInfo object. getAccountInfo() is null when the
	 * reply lacks it, so check it before calling getMoney().
	 */
	public static class AccountInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int money;

		public int getMoney() {
			return money;
		}
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}
}
