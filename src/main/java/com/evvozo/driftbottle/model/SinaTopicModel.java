/*
 * Declares nothing beyond NetBaseModel and its serialVersionUID.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to the topic query; only its status is read.
 */
public class SinaTopicModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
