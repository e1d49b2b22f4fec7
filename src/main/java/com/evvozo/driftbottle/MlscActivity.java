/*
 * Hosts the two store pages in a ViewPager and keeps a RadioGroup in step with it both ways: radio
 * clicks set the page, and onPageSelected checks the matching radio. The charm header is read from
 * the current user by showCharm at start, on a broadcast on ACTION, and after an order comes back
 * with a new balance. giftOnclick sends a logged-in user to the order screen under REQUEST_ORDER,
 * and onActivityResult applies what that screen returns.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.fragment2.NewMlscFragment;
import com.evvozo.driftbottle.fragment2.OldMlscFragment;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;

/**
 * 魅力商城: exchange charm for goods (OldMlscFragment) or gifts for money (NewMlscFragment). A
 * chosen item goes to the order screen; its RESULT_OK carries the charm left. The bar's right
 * opens the exchange records.
 */
public class MlscActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final String ACTION = MlscActivity.class.getName();

	/**
	 * Request code that identifies the order screen's result in onActivityResult.
	 */
	private static final int REQUEST_ORDER = 1;

	private ViewPager mViewPager;
	private RadioGroup mTabs;
	private TextView mCharm;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCharm();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mlsc);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_mlsc, R.string.action_bar_mlsc_log);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.mlsc_vp);
		mTabs = (RadioGroup) findViewById(R.id.mlsc_tabs);
		mCharm = (TextView) findViewById(R.id.mlsc_charm);
	}

	@Override
	public void initDatas() {
		// The order of this list fixes the page indexes: 0 is OldMlscFragment and 1 is
		// NewMlscFragment. onClick, onPageSelected and the order log rely on these indexes.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new OldMlscFragment());
		list.add(new NewMlscFragment());
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
		showCharm();
	}

	@Override
	public void initEvents() {
		mViewPager.addOnPageChangeListener(this);
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
	}

	private void showCharm() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		// Shows 0 when nobody is logged in.
		mCharm.setText(getString(R.string.mlsc_charm, mySelf == null ? 0 : mySelf.getCharm()));
	}

	/**
	 * 选中一件商品: what it takes, in charm (branch 1, the old store: goods) or in gifts of one kind
	 * (branch 2, the new one: money), named with its unit.
	 */
	public void giftOnclick(int price, int type, String csId, String shortPic, int branch, String name, String unit) {
		// Without a logged-in user, nothing is ordered and the login choice opens.
		if (UserManager.getInstance().getCurrentUser() == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		// Only csId, price, name and unit are passed on to the order screen.
		SkipManager.goMlscOrder(csId, price, name, unit, REQUEST_ORDER, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		// Only a successful order result with data updates the charm, and only while a user is
		// logged in.
		if (requestCode == REQUEST_ORDER && resultCode == RESULT_OK && data != null && mySelf != null) {
			String charm = data.getStringExtra("charm");
			// Only an all-digit string is used: "120" sets charm to 120, while "", "-5" or null
			// leave it unchanged. The value is written into the current user object, and showCharm
			// reads it back from there.
			if (charm != null && charm.matches("\\d+")) {
				mySelf.charm = Integer.parseInt(charm);
				showCharm();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mlsc_old_rb:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.mlsc_new_rb:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.action_bar_right_text:
			// Passes the current page index, 0 or 1, so the log opens on the same store.
			SkipManager.goMlscOrderLog(mViewPager.getCurrentItem(), this);
			break;
		}
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the radio buttons matched to a swiped page.
		mTabs.check(index == 0 ? R.id.mlsc_old_rb : R.id.mlsc_new_rb);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
