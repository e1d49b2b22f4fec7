package com.elmetec.manager;

/**
 * The same logging as L under the name MyJsonObjectRequest uses.
 */
public class LogUtil extends L {
}
