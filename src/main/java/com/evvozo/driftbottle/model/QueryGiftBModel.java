package com.evvozo.driftbottle.model;

/**
 * Reply to queryGift; only its status is read.
 */
public class QueryGiftBModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
