/*
 * Reuses WebFrameWithCacheActivity but overrides cacheMode to LOAD_NO_CACHE, bypassing the WebView
 * cache.
 */
package com.evvozo.driftbottle;

import android.webkit.WebSettings;

/** 无缓存的H5页面: "webUrl", always loaded fresh; "isShowTitle" false hides the bar. */
public class WebFrameNoCacheActivity extends WebFrameWithCacheActivity {

	@Override
	protected int cacheMode() {
		return WebSettings.LOAD_NO_CACHE;
	}
}
