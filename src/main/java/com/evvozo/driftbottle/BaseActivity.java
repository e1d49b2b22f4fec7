/*
 * Runs the setup hooks in the fixed order views, data, events right after
 * FragmentActivity.onCreate. A subclass's initDatas can therefore use views found in initViews,
 * and initEvents can attach listeners to both. myApp tracks live screens keyed by class simple
 * name; a screen is added in onCreate and removed in onDestroy.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elmetec.manager.To;

/**
 * Base of the app's screens: keeps the application, registers the screen in its activity map and
 * runs initViews, initDatas, initEvents. Subclasses set their layout (and TitleManager's title bar) before
 * super.onCreate. The layouts' android:onClick="onClick" (the shared action bar's buttons too)
 * lands in onClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null outside the app's main process (see MyApplication.onCreate).
		myApp = MyApplication.getApp();
		if (myApp != null) {
			myApp.addActivitys(this);
		}
		// The hooks run after myApp is set, so they can already use it, for example to read cached
		// objects.
		initViews();
		initDatas();
		initEvents();
	}

	/** 初始化View */
	public void initViews() {
	}

	/** 初始化数据 */
	public void initDatas() {
	}

	/** 初始化监听器 */
	public void initEvents() {
	}

	@Override
	public void onClick(View v) {
	}

	protected void showToast(Object s) {
		To.show(this, s);
	}

	@Override
	protected void onDestroy() {
		// A newer screen of the same class may already hold the key.
		if (myApp != null && myApp.getActivitys2().get(getClass().getSimpleName()) == this) {
			myApp.removeActivitys(this);
		}
		super.onDestroy();
	}
}
