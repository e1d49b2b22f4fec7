/*
 * Adds nothing to NetBaseModel, so only the base fields of the reply are carried.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to setEncounterFlag (meeting match flag), passed on in the CALL_START_MEETING_SUCCESS broadcast.
 */
public class SetEncounterFlagModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
