package com.elmetec.manager;

/**
 * Te's text, device id and channel helpers under the name MyJsonObjectRequest and
 * CreateRedPacketActivity use.
 */
public class TextManager extends Te {
}
