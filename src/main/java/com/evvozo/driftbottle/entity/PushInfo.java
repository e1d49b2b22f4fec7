/*
 * Holds the fields of a push message read from JSON; parse takes subType from the outer object and
 * the rest from a data object inside its nested json string.
 */
package com.evvozo.driftbottle.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:PushInfo
 * Description:  推送取出来的VO
 */
public class PushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String content;
	/** 重邮币信息id */
	public String id;
	/** 漂流瓶id */
	public String gameBottleId;
	/** 推送消息的类型 */
	public int subType;
	
	
	/**
	 * jo must be non-null. Malformed json leaves only subType set. Note that data.remark goes to
	 * id and data.id goes to gameBottleId.
	 */
	public static PushInfo parse(JSONObject jo) {
		PushInfo pi = new PushInfo();
		pi.subType = jo.optInt("subType");
		String json = jo.optString("json");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jObj = new JSONObject(json);
				if(jObj!=null){
					JSONObject jData = jObj.optJSONObject("data");
					if(jData!=null){
						pi.content = jData.optString("content");
						pi.id = jData.optString("remark");
						pi.gameBottleId = jData.optString("id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pi;
	}
	
	
	
}
