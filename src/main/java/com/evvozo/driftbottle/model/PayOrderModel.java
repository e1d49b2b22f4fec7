/*
 * Payment order result that holds the order id and, when present, the nested WeChat pay data built
 * by WXPayModel.parse.
 */
package com.evvozo.driftbottle.model;

import org.json.JSONObject;

public class PayOrderModel extends BaseModel{
	private static final long serialVersionUID = 1L;
	private String orderId;
	private WXPayModel wxInfo;
	
	/**
	 * optString never gives null for a missing orderId. wxInfo stays null unless the JSON holds a
	 * wxInfo object, so callers must check it before use.
	 */
	public static PayOrderModel parse(JSONObject json){
		PayOrderModel obj = new PayOrderModel();
		obj.orderId = json.optString("orderId");
		JSONObject wxInfoJson = json.optJSONObject("wxInfo");
		if(wxInfoJson != null) obj.wxInfo = WXPayModel.parse(wxInfoJson);
		
		return obj;
	}
	
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public WXPayModel getWxInfo() {
		return wxInfo;
	}
	public void setWxInfo(WXPayModel wxInfo) {
		this.wxInfo = wxInfo;
	}

	@Override
	public String toString() {
		// Prints wxInfo through its own toString, or null when it is absent.
		return "PayOrderModel [orderId=" + orderId + ", wxInfo=" + wxInfo
				+ "]";
	}
	
}
