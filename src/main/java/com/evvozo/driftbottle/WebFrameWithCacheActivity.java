/*
 * Hosts a WebView set up from intent extras: a branch, an optional BottleInfo whose remark becomes
 * a fixed title, a URL and a flag that hides the bar. A WebChromeClient drives the progress bar
 * and, unless a remark fixed the title, copies each page title into the bar. Back presses walk the
 * WebView history before the screen closes. Subclasses change only cacheMode.
 */
package com.evvozo.driftbottle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvozo.driftbottle.model.BottleInfo;
import com.elmetec.manager.TitleManager;

/**
 * 带缓存的H5页面: a bottle's page (branch 1, with the thrown bottle "PickBottleModel"), a picked
 * bottle's page (branch 2) or a pay page for an order (branch 5, where "webUrl" holds the order
 * id). The bar's back goes back in the page first; leaving answers RESULT_OK to a waiting caller.
 */
public class WebFrameWithCacheActivity extends BaseActivity {

	public static final int BRANCH_THROW = 1;
	public static final int BRANCH_PICK = 2;
	public static final int BRANCH_PAY = 5;

	protected WebView wv;
	/**
	 * -1 when the extra is missing; onBackPressed reads it again to decide whether to set a
	 * result.
	 */
	protected int branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_html);
		Intent intent = getIntent();
		branch = intent.getIntExtra("intent_extra_branch", -1);
		BottleInfo bottle = (BottleInfo) intent.getSerializableExtra("PickBottleModel");
		String webUrl = intent.getStringExtra("webUrl");
		TitleManager.addView(this, R.drawable.action_bar_back, bottle != null ? bottle.remark : null);
		if (!intent.getBooleanExtra("isShowTitle", true)) {
			findViewById(R.id.action_bar).setVisibility(View.GONE);
		}
		wv = (WebView) findViewById(R.id.html_wv);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// cacheMode() is an overridable hook called during onCreate, so an override must not rely
		// on state set later.
		settings.setCacheMode(cacheMode());
		final ProgressBar pb = (ProgressBar) findViewById(R.id.html_pb);
		// True only when a bottle with a non-empty remark was passed; then page titles never
		// replace the bar text.
		final boolean keepTitle = bottle != null && !TextUtils.isEmpty(bottle.remark);
		// Setting a plain WebViewClient makes links open inside this WebView instead of being
		// handed to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once progress reaches 100 and shown again for any lower value,
				// for example when a new page starts.
				pb.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				pb.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!keepTitle) {
					((TextView) findViewById(R.id.action_bar_middle_text)).setText(title);
				}
			}
		});
		// In the pay branch, a webUrl that is not an http or https address, such as an order id,
		// is never loaded. Any other case loads a non-empty webUrl as given, including a pay page
		// with a real address.
		if (branch == BRANCH_PAY && !isWebUrl(webUrl)) {
			// 支付页: no pay service is reachable here, so the order stays unpaid.
			((TextView) findViewById(R.id.action_bar_middle_text)).setText(R.string.web_frame_pay_title);
			pb.setVisibility(View.GONE);
			showToast(R.string.toast_pay_not_done);
		} else if (!TextUtils.isEmpty(webUrl)) {
			wv.loadUrl(webUrl);
		}
		super.onCreate(savedInstanceState);
	}

	private static boolean isWebUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	protected int cacheMode() {
		return WebSettings.LOAD_CACHE_ELSE_NETWORK;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_left_iv) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history first; only with no history left does the screen
		// finish.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			// The pay branch finishes without a result, so a waiting caller receives the default
			// RESULT_CANCELED.
			if (branch != BRANCH_PAY) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity goes; wv is always set in onCreate, so it is
		// non-null here.
		wv.destroy();
		super.onDestroy();
	}
}
