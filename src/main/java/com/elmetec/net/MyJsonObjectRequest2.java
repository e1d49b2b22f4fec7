/*
 * Builds a request from a function name and JSON params, enqueues it through DataService and
 * forwards a parsed JSON object to the listener; failures reach only the handler, through
 * MyCallback's warning message.
 */
package com.elmetec.net;

import android.os.Handler;

import com.squareup.okhttp.Request;

import java.io.IOException;

import org.json.JSONObject;

public class MyJsonObjectRequest2 {

	public MyJsonObjectRequest2(String funcation, JSONObject params,
			Handler handler, final Response.Listener<JSONObject> successlistener) {

		final Request request = DataService.createRequest(funcation, params);

		DataService.addRequest(request, new MyCallback(handler) {

			@Override
			public void onResponse2(JSONObject responseJSONObject)
					throws IOException {
				if (successlistener != null) {
					successlistener.onResponse(responseJSONObject);
				}
				super.onResponse2(responseJSONObject);
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				super.onFailure(request, exception);
			}

		});
	}
}
