package com.evvozo.driftbottle.model;

/**
 * Reply to giveGift; only its status is read.
 */
public class QueryShanbeiBModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
