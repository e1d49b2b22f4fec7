/*
 * Adds a list of Comment to NetBaseModel. Nothing here initializes reviewList, so it is null
 * unless the parser filled it.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * Reply to the bottle comment query (queryReview): one page of comments.
 */
public class CommentMainModel2 extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<Comment> reviewList;

	public List<Comment> getReviewList() {
		return reviewList;
	}
}
