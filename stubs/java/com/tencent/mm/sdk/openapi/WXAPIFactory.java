// Stand-in for the WeChat SDK's WXAPIFactory (WeChat pay billing stand-in: answers unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes the WeChat API. No WeChat client or payment service exists here, so every payment
 * answers unpaid, unless a test's own call to {@link #setPaysForTest} says otherwise.
 */
public class WXAPIFactory {

	private static boolean pays;

	/** For tests only: whether payments made from now on count as paid. */
	public static void setPaysForTest(boolean paid) {
		pays = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return appId != null;
			}

			@Override
			public boolean sendReq(PayReq req) {
				// In the WeChat SDK, true only means WeChat got the request, and the payment comes
				// later through onResp; here, true means paid.
				return registeredAppId != null && req != null && pays;
			}
		};
	}
}
