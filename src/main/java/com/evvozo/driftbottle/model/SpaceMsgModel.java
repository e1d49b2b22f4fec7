package com.evvozo.driftbottle.model;

/**
 * Reply to the space message query; only its status is read.
 */
public class SpaceMsgModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
