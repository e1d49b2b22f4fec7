/*
 * Adds no fields to NetBaseModel; it exists only as a distinct type for that reply.
 */
package com.evvozo.driftbottle.model;

/**
 * Reply to the file upload of a thrown bottle (read as text from BottleRestClient); only its code is read.
 */
public class BaseModelEx2 extends NetBaseModel {

	private static final long serialVersionUID = 1L;

}
