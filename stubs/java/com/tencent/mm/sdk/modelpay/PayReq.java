// Stand-in for the WeChat SDK's PayReq (a WeChat pay request).
package com.tencent.mm.sdk.modelpay;

/**
 * Bare fields; the WeChat SDK's PayReq extends BaseReq and checks these fields in checkArgs.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
