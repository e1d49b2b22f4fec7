/*
 * Shows either the call-income screen or the call-pay screen, chosen by the "activityType" intent
 * extra. onCreate reads the type and asks DataService for the user's cost with success code 1000.
 * The handler saves the returned auth state in preferences, hands the model to the matching
 * fragment and swaps that fragment into the container. Clicks and activity results are forwarded
 * to whichever fragment the type selects, so activityType decides the target of both.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.fragment2.BaseFragment2;
import com.evvozo.driftbottle.fragment2.MyCallIncomeFragment;
import com.evvozo.driftbottle.fragment2.MyCallPayFragment;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.net.DataService;

public class CallIncomeActivity extends FragmentActivity implements View.OnClickListener {
	
	private MyCallIncomeFragment myCallIncomeFragment;
	
	private MyCallPayFragment myCallPayFragment;
	
	private FragmentManager mFragmentManager;
	
	private FragmentTransaction mFragmentTransaction;
	
	/**
	 * Only what code 1000 is acted upon, and only with a non-null model; 1001 and any other code
	 * reach the default branch and leave the container unchanged.
	 */
	private MHandler handler = new MHandler(this) {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1000:
				// 获取用户费用成功
				GetUserCostModel baseModel = (GetUserCostModel) msg.obj;
				if (baseModel != null) {
					int state = baseModel.getAuthState();
					// The auth state is saved before any fragment is shown, so it is already in
					// preferences when the fragment starts.
					PreferencesManager.setInt(CallIncomeActivity.this, 
							"user_call_attestation_state", state);
					if (activityType == ACTIVITY_TYPE_INCOME) {
						myCallIncomeFragment.setDataModel(baseModel);
						addFragment(myCallIncomeFragment);
					} else if (activityType == ACTIVITY_TYPE_PAY
							|| activityType == ACTIVITY_TYPE_PAY_HIDE_PRICE) {
						// Both pay variants share one fragment, and setActivityType is how it
						// tells type 2 apart from type 1.
						myCallPayFragment.setDataModel(baseModel);
						myCallPayFragment.setActivityType(activityType);
						addFragment(myCallPayFragment);
					}
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	public static final int ACTIVITY_TYPE_INCOME = 0;
	public static final int ACTIVITY_TYPE_PAY = 1;
	public static final int ACTIVITY_TYPE_PAY_HIDE_PRICE = 2;
	
	/**
	 * Overwritten in initDatas, where an intent without the extra yields ACTIVITY_TYPE_PAY rather
	 * than this initial value.
	 */
	private int activityType = ACTIVITY_TYPE_INCOME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_income);
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
		initDatas();
	}
	
	public void initViews() { 
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();         
		myCallIncomeFragment = new MyCallIncomeFragment();
		myCallPayFragment = new MyCallPayFragment();
	}
	
	public void initDatas() {
		
		Intent intent = getIntent();
		if (intent != null) {
			activityType = intent.getIntExtra("activityType", ACTIVITY_TYPE_PAY);
		}
		
		getUserCost(activityType);
		
		clearGuideNewIcon();
		
	}
	
	/**
	 * Marks the "me" tab's new-item icon as seen and sends broadcasts to the main screen to clear
	 * its pending indicators.
	 */
	private void clearGuideNewIcon() {
		
		// 记录已经查看过了
		PreferencesManager.setBoolean(this, "tab_bar_me_new_icon_v4.1.0", true);
		// 我的 通知未提醒的清空
		BroadcastUtil.bToMain(this, 11);
		BroadcastUtil.bToMainMe(this, 4);
		
	}
	
	private void addFragment(BaseFragment2 fragment) {
		
		// Each call begins a fresh transaction and replaces whatever sits in lin_main_fragment;
		// commitAllowingStateLoss lets the commit go through even if the response arrives after
		// the activity state was saved.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.lin_main_fragment, fragment);
		mFragmentTransaction.commitAllowingStateLoss();
		
	}
	
	private void getUserCost(int type) {
		
		MyJSONObject param = new MyJSONObject();
		// The hide-price variant asks the server for the same data as plain pay, so type 2 is sent
		// as 1 while types 0 and 1 go through unchanged.
		if (type == ACTIVITY_TYPE_PAY_HIDE_PRICE) {
			param.put("type", ACTIVITY_TYPE_PAY);
		} else {
			param.put("type", type);
		}
		DataService.getUserCost(param, this, 1000,
				1001, handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only for types 0 and 1; with type 2 the pay fragment does not
		// receive them.
		if (activityType == ACTIVITY_TYPE_INCOME) {
			myCallIncomeFragment.onActivityResult(requestCode, resultCode, data);
		} else if (activityType == ACTIVITY_TYPE_PAY) {
			myCallPayFragment.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	public void initEvents() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every type other than income, including 2, goes to the pay fragment.
		if (activityType == ACTIVITY_TYPE_INCOME) {
			myCallIncomeFragment.onClick(v);
		} else {
			myCallPayFragment.onClick(v);
		}
		
	}
	
}
