/*
 * Reply wrapping one Comment. The VoQuestionBottleReviewItem constructor copies its fields through
 * getReviewInfo, so reviewInfo must be non-null there.
 */
package com.evvozo.driftbottle.model;

/**
 * One comment just added, in reviewInfo.
 */
public class ReviewInfoModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private Comment reviewInfo;

	public Comment getReviewInfo() {
		return reviewInfo;
	}

	public void setReviewInfo(Comment reviewInfo) {
		this.reviewInfo = reviewInfo;
	}
}
