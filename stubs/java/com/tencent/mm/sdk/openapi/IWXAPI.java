// Stand-in for the WeChat SDK's IWXAPI (WeChat pay, not served here).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Two methods only; the WeChat SDK's IWXAPI has many more, and its sendReq takes any BaseReq.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a payment to WeChat; true only when it was paid. */
	boolean sendReq(PayReq req);
}
