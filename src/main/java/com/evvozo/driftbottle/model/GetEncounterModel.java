package com.evvozo.driftbottle.model;

/**
 * Reply to getEncounter; only its status is read.
 */
public class GetEncounterModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
