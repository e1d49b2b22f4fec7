/*
 * Holds one VoQuestionBottleAnswerUserInfo under answerForm; the reference is stored and returned
 * as given and stays null until set.
 */
package com.evvozo.driftbottle.model;

/**
 * 给答题漂流瓶添加答案的消息模型
 */
public class QuestionBottleAddAnswerModel extends NetBaseModel {

	private static final long serialVersionUID = 6236941480191621187L;
	
	private VoQuestionBottleAnswerUserInfo answerForm;

	public VoQuestionBottleAnswerUserInfo getAnswerForm() {
		return answerForm;
	}

	public void setAnswerForm(VoQuestionBottleAnswerUserInfo answerForm) {
		this.answerForm = answerForm;
	}
}
