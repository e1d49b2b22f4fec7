/*
 * Adds no fields beyond NetBaseModel's code and msg.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to a charm exchange; only its status is read.
 */
public class ChangeCharmModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
