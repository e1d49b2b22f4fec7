/*
 * Network response for one answer and a page of its review comments, with an isMore flag for
 * paging.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class QueryAnswerReviewInfoModel extends NetBaseModel{

	private static final long serialVersionUID = 7697472886772990431L;
	/**
	 * Kept as a String, as in QueryAnswerBottleInfoModel.
	 */
	private String isMore;
	// 答案信息
	private VoQuestionBottleAnswerUserInfo answerInfo;
	// 评论列表
	private List<VoQuestionBottleReviewItem> reviewList;
	
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public List<VoQuestionBottleReviewItem> getReviewList() {
		return reviewList;
	}
	public void setReviewList(List<VoQuestionBottleReviewItem> reviewList) {
		this.reviewList = reviewList;
	}

	public VoQuestionBottleAnswerUserInfo getAnswerInfo() {
		return answerInfo;
	}

	public void setAnswerInfo(VoQuestionBottleAnswerUserInfo answerInfo) {
		this.answerInfo = answerInfo;
	}
}
