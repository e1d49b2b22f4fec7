package com.evvozo.driftbottle.model;

/**
 * Reply to a secret comment; only its status is read.
 */
public class CommentMainModel2 extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
