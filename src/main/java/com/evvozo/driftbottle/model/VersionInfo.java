/*
 * Adds nothing to VoVersionInfo beyond its own serialVersionUID.
 */
package com.evvozo.driftbottle.model;

/**
 * The version info that init returns.
 */
public class VersionInfo extends VoVersionInfo {

	private static final long serialVersionUID = 1L;

}
