/*
 * Holds the signed fields a WeChat pay request needs; parse copies them out of a JSON reply, and
 * the getters hand them back unchanged.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * The WeChat pay request of an order.
 */
public class WXPayModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String ipackage;
	private String sign;

	/**
	 * "package" is a Java word, so it is kept in ipackage.
	 */
	public static WXPayModel parse(JSONObject json) {
		// optString gives an empty string for a missing key, so no field is null after parse; a
		// numeric value such as the timestamp is stored as its text.
		WXPayModel obj = new WXPayModel();
		obj.appid = json.optString("appid");
		obj.partnerid = json.optString("partnerid");
		obj.prepayid = json.optString("prepayid");
		obj.noncestr = json.optString("noncestr");
		obj.timestamp = json.optString("timestamp");
		// Read from the key "package" and handed back by getIpackage.
		obj.ipackage = json.optString("package");
		obj.sign = json.optString("sign");
		return obj;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getIpackage() {
		return ipackage;
	}

	public String getSign() {
		return sign;
	}
}
