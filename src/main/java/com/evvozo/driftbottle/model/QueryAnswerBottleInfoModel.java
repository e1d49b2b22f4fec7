/*
 * Network response for one question bottle. It carries the bottle info, the current user's own
 * answer, a page of other users' answers, the reward list, and an isMore flag for loading more
 * answers.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class QueryAnswerBottleInfoModel extends NetBaseModel{
	private static final long serialVersionUID = 1590696257630948459L;
	/**
	 * A String here, while GetBillModel and QueryGameMsgBModel keep isMore as an int.
	 */
	private String isMore;
	// 奖励列表
	private List<VoRewardItem> rewardList;
	// 回答列表
	private List<VoQuestionBottleAnswerUserInfo> answerList;
	// 瓶子信息
	private BaseBottelInfo bottleInfo;
	// 我的回答信息
	private VoQuestionBottleMyAnswerInfo myAnswerInfo;
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public List<VoRewardItem> getRewardList() {
		return rewardList;
	}
	public void setRewardList(List<VoRewardItem> rewardList) {
		this.rewardList = rewardList;
	}
	public List<VoQuestionBottleAnswerUserInfo> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<VoQuestionBottleAnswerUserInfo> answerList) {
		this.answerList = answerList;
	}
	public BaseBottelInfo getBottleInfo() {
		return bottleInfo;
	}
	public void setBottleInfo(BaseBottelInfo bottleInfo) {
		this.bottleInfo = bottleInfo;
	}
	public VoQuestionBottleMyAnswerInfo getMyAnswerInfo() {
		return myAnswerInfo;
	}
	public void setMyAnswerInfo(VoQuestionBottleMyAnswerInfo myAnswerInfo) {
		this.myAnswerInfo = myAnswerInfo;
	}
}
