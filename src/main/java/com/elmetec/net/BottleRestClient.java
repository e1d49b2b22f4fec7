/*
 * Static helper for multipart file posts over one shared async HTTP client. The boolean picks
 * which base address is prefixed to the relative url.
 */
package com.elmetec.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Multipart posts with files (bottle attachments, secrets, uploads). The url is relative to
 * DataService.URL_BASE_PORT, or to DataService.URL_BASE_PORT_UPLOAD for the upload server, read at
 * each call so a setting can point them elsewhere.
 */
public class BottleRestClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 60000 ms, so 60 seconds. It is set once for the static client and applies to every post.
		client.setTimeout(60000);
	}

	public static void postWithAttath(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		postWithAttath(url, false, params, handler);
	}

	public static void postWithAttath(String url, boolean upload, RequestParams params,
			AsyncHttpResponseHandler handler) {
		// Plain concatenation: the relative url must fit the base as is, since no separator is
		// added.
		client.post((upload ? DataService.URL_BASE_PORT_UPLOAD : DataService.URL_BASE_PORT) + url, params, handler);
	}
}
