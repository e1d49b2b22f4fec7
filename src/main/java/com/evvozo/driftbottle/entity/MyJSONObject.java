/*
 * Overrides the put methods so that a JSONException is printed instead of thrown. This lets
 * callers chain puts without try blocks, and the object itself is always returned.
 */
package com.evvozo.driftbottle.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 防止JSONException导致程序异常 */
public class MyJSONObject extends JSONObject{
	@Override
	public JSONObject put(String name, boolean value) {
		JSONObject object = this;
		try {
			object = super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public JSONObject put(String name, double value) {
		// On failure the key is not added and the same object comes back, as with put("x",
		// Double.NaN), which org.json rejects as a non-finite number.
		JSONObject object = this;
		try {
			object = super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public JSONObject put(String name, int value) {
		JSONObject object = this;
		try {
			object = super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public JSONObject put(String name, long value) {
		JSONObject object = this;
		try {
			object = super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public JSONObject put(String name, Object value) {
		// Also covers a null name, which org.json rejects, and a non-finite Double passed as an
		// Object.
		JSONObject object = this;
		try {
			object = super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public JSONObject putOpt(String name, Object value) {
		JSONObject object = this;
		try {
			object = super.putOpt(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
}
