package com.evvozo.driftbottle.model;

/**
 * A random article to read aloud for the audio sign.
 */
public class GetRandArticleModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private String articleId;
	private String articleContent;

	public String getArticleId() {
		return articleId;
	}

	public String getArticleContent() {
		return articleContent;
	}
}
