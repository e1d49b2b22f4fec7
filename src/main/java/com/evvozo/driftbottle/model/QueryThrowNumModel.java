/*
 * Reply adding one int count to NetBaseModel. A missing count reads as 0, the same as none left.
 */
package com.evvozo.driftbottle.model;

/**
 * How many question bottles the user may still throw.
 */
public class QueryThrowNumModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private int answerBottleNum;

	public int getAnswerBottleNum() {
		return answerBottleNum;
	}
}
