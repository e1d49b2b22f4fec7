/*
 * Paged reply holding answers as VoQuestionBottleAnswerUserInfo entries. Each entry is a User
 * subclass, so an answer and its author arrive in one object.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * One more page of the answers of a question bottle; isMore is "0" on the last page.
 */
public class QueryMoreAnswerInfoModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<VoQuestionBottleAnswerUserInfo> answerList;
	private String isMore;

	public List<VoQuestionBottleAnswerUserInfo> getAnswerList() {
		return answerList;
	}

	public String getIsMore() {
		return isMore;
	}
}
