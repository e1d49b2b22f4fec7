/*
 * Displays a web page whose URL arrives in the webUrl extra. The WebView has JavaScript on, pinch
 * zoom without on-screen buttons, and content fitted to the screen width. The title bar shows the
 * title extra when intent_extra_branch is BRANCH_INTENT_SYSBBS; otherwise it starts empty and
 * takes the page's own title once loaded. A progress bar tracks loading, and finish destroys the
 * WebView.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetec.manager.TitleManager;

public class HTMLActivity extends BaseActivity {

    public static final String PARAMS1 = "webUrl";
    public static final String PARAMS2 = "title";

    public static final int BRANCH_INTENT_SYSBBS = 1;

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views and the title bar are set up before super.onCreate, which runs last.
        setContentView(R.layout.layout_html);
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra(PARAMS1);

        wv = (WebView) findViewById(R.id.html_wv);
        final WebSettings settings = wv.getSettings();
        // 设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //取消缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A wide viewport plus overview mode lets the page lay out at its declared width and then
        // be scaled down to fit the screen.
        settings.setUseWideViewPort(true);
        // 内容缩放至屏幕宽度
        settings.setLoadWithOverviewMode(true);
        final int branch = intent.getIntExtra("intent_extra_branch", -1);
        if (branch == BRANCH_INTENT_SYSBBS) {
            TitleManager.addView(this, intent.getStringExtra(PARAMS2));
        } else {
            TitleManager.addView(this, null);
        }
        // With no URL nothing is loaded and no progress client is attached, leaving an empty page.
        if (!TextUtils.isEmpty(webUrl)) {
            wv.loadUrl(webUrl);
            final ProgressBar pb = (ProgressBar) findViewById(R.id.html_pb);
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden; any lower value shows it again if it is hidden, so
                    // a later navigation also shows progress.
                    if (newProgress >= 100) {
                        pb.setVisibility(View.GONE);
                    } else {
                        if (!pb.isShown()) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        pb.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Only pages opened without a supplied title have the document title replace
                    // the empty title-bar text.
                    if (branch != BRANCH_INTENT_SYSBBS) {
                        final TextView bt = (TextView) findViewById(R.id.action_bar_middle_text);
                        bt.setText(title);
                    }
                    super.onReceivedTitle(view, title);
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        if (wv != null) {
            // Destroying the WebView in finish rather than onDestroy stops the page as soon as the
            // user leaves.
            wv.destroy();
        }
        super.finish();
    }
}
