/*
 * Serializable holder for a user's counts of transports, wins and draws, filled from a score
 * string by TopUser.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class Score implements Serializable {

	private static final long serialVersionUID = -3865289081132551988L;

	/** 运送成功次数 */
	public int transport;

	/** 打捞成功次数 */
	public int win;

	/** 平局次数 */
	public int draw;

}
