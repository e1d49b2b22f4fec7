/*
 * Writes fixed SIP network settings into the preference store through PreferencesProviderWrapper.
 * settingNet turns on ICE, aggressive ICE, STUN and TURN, and points them at server addresses and
 * credentials taken from PreferencesWrapper. settingCanUseNet allows every listed network type for
 * both incoming and outgoing use. Each method builds its own wrapper from the given Context and
 * overwrites whatever was stored under those keys, so they can be called in either order.
 */
package com.normetix.service;

import android.content.Context;

import com.normetix.utils.PreferencesProviderWrapper;
import com.normetix.utils.PreferencesWrapper;

public class SetSipNetConfig 
{

	/**
	 * Never reassigned in this class, so every call to settingNet writes the same true values.
	 */
	private static boolean IS_ICE_AGGRESSIVE = true;
	private static boolean IS_ENABLE_STUN = true;
	private static boolean IS_ENABLE_TURN = true;
	
	/**
	 * Captured from PreferencesWrapper when this class is initialised.
	 */
	private static String ICE_ADDRESS = PreferencesWrapper.ICE_ADDRESS;
	private static String TURN_ADDRESS = PreferencesWrapper.TURN_ADDRESS;
	private static String TURN_USER_NAME = PreferencesWrapper.TURN_USER_NAME;
	private static String TURN_PASSWROD = PreferencesWrapper.TURN_PASSWROD;
	
	/**
	 * Only the auto value is ever written, as the string "0" under turn_transport.
	 */
	private static String TURN_TRANSPORT_AUTO = "0";
	private static String TURN_TRANSPORT_TCP = "1";
	private static String TURN_TRANSPORT_UDP = "2";
	private static String TURN_TRANSPORT_TLS = "3";
	
	public static void settingNet(Context cxt) {
		PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(cxt);
		
		// One flag drives both keys, so ICE and aggressive ICE are always set alike.
		prefsWrapper.setPreferenceBooleanValue("enable_ice", IS_ICE_AGGRESSIVE);		
		prefsWrapper.setPreferenceBooleanValue("ice_aggressive", IS_ICE_AGGRESSIVE);
		
		prefsWrapper.setPreferenceBooleanValue("enable_stun", IS_ENABLE_STUN);
		prefsWrapper.setPreferenceStringValue("stun_server", ICE_ADDRESS);
		
		prefsWrapper.setPreferenceBooleanValue("enable_turn", IS_ENABLE_TURN);
		prefsWrapper.setPreferenceStringValue("turn_server", TURN_ADDRESS);
		prefsWrapper.setPreferenceStringValue("turn_username", TURN_USER_NAME);
		prefsWrapper.setPreferenceStringValue("turn_password", TURN_PASSWROD);
		prefsWrapper.setPreferenceStringValue("turn_transport", TURN_TRANSPORT_AUTO);
		
	}
	
	public static void settingCanUseNet(Context cxt) {
		PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(cxt);
		// Seven in/out pairs, fourteen keys in all, are set true without reading anything first.
		prefsWrapper.setPreferenceBooleanValue("use_wifi_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_wifi_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_other_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_other_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_3g_in",true);
		prefsWrapper.setPreferenceBooleanValue("use_3g_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_gprs_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_gprs_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_edge_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_edge_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_anyway_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_anyway_out", true);
		prefsWrapper.setPreferenceBooleanValue("use_roaming_in", true);
		prefsWrapper.setPreferenceBooleanValue("use_roaming_out", true);
	}		
}
