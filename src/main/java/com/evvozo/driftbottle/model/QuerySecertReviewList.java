/*
 * Response holder wrapping a list of SecretReviewModel entries; the list reference is stored and
 * returned as given, without a copy.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class QuerySecertReviewList extends NetBaseModel {

	private static final long serialVersionUID = -9132966545756488147L;
	private List<SecretReviewModel> reviewList;

	public List<SecretReviewModel> getReviewList() {
		return reviewList;
	}

	public void setReviewList(List<SecretReviewModel> reviewList) {
		this.reviewList = reviewList;
	}

}
