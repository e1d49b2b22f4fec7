package com.elmetec.manager;

/**
 * Ti's action bar helpers under the name CreateRedPacketActivity uses.
 */
public class TitleManager extends Ti {
}
