/*
 * Adapts OkHttp's Callback to Handler messages. Network failures, unsuccessful or bodiless
 * responses and bodies that do not parse as a JSON object all send the same fixed warning via
 * MHandler.sendFailMsg. A parsed object goes to onResponse2, which does nothing here and which
 * subclasses override.
 */
package com.elmetec.net;

import android.os.Handler;

import com.evvozo.driftbottle.entity.MHandler;
import com.elmetec.manager.LogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCallback implements Callback {

	private String tag = MyCallback.class.getSimpleName();
	private Handler handler;
	private static final String WARN = "网络不给力，请稍后重试";

	public MyCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onFailure(Request arg0, IOException arg1) {
		LogUtil.i(tag, "==== onFailure=======Request===" + arg0 + "=====IOException===" + arg1);
		StringBuffer buffer = new StringBuffer();
		buffer.append(WARN);
		MHandler.sendFailMsg(handler, buffer.toString());
	}

	@Override
	public void onResponse(com.squareup.okhttp.Response arg0) throws IOException {
		LogUtil.i(tag, "==== onResponse=======Response===" + arg0);
		if (arg0 == null || !arg0.isSuccessful()) {
			MHandler.sendFailMsg(handler, WARN);
		} else {
			ResponseBody responseBodyStr = arg0.body();
			if (responseBodyStr == null) {
				MHandler.sendFailMsg(handler, WARN);
			} else {
				JSONObject responseJSONObject = null;
				try {
					// string() reads the whole body; an IOException from it propagates out of
					// onResponse, while a JSON error leaves the object null.
					responseJSONObject = new JSONObject(responseBodyStr.string());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (responseJSONObject == null) {
					MHandler.sendFailMsg(handler, WARN);
				} else {
					onResponse2(responseJSONObject);
				}
			}
		}
	}
	
	/**
	 * Empty hook, reached only with a parsed object.
	 */
	public void onResponse2(JSONObject responseJSONObject) throws IOException
	{
		
	}

}
