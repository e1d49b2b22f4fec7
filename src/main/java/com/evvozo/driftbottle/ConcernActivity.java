/*
 * Shows the user's follow lists as two swipeable pages, a FriendFragment and an AttentionFragment,
 * under a tab bar labelled from the friend_tabs string array. onCreate asks DataService for the
 * friend data, builds the pager and its tabs, then marks the friend "new" guide as seen. Clicks
 * that reach onClick go first to the fragment on the current page, and the title bar's right text
 * then opens user search.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.fragment2.AttentionFragment;
import com.evvozo.driftbottle.fragment2.FriendFragment;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**
 * 关注
 *
 */
public class ConcernActivity extends BaseActivity {
	private ViewPager mViewPager;

	private ArrayList<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_mark_person, R.string.action_bar_add);
		super.onCreate(savedInstanceState);

		//查询关注
		DataService.queryMyFriends(this);

		mViewPager = (ViewPager) findViewById(R.id.top_vp);

		TabLayout mTabLayout = (TabLayout) findViewById(R.id.top_nav_tabs);

		list = new ArrayList<>();

		final String[] topTabs = this.getResources().getStringArray(R.array.friend_tabs);

		int i = 0;
		for (int len = topTabs.length; i < len; i++) {
			mTabLayout.addTab(mTabLayout.newTab());
		}

		FriendFragment friendFragment = new FriendFragment();
		AttentionFragment attentionFragment = new AttentionFragment();
		list.add(friendFragment);
		list.add(attentionFragment);
		FragmentAdapter vp = new FragmentAdapter(getSupportFragmentManager(),list);
		mViewPager.setAdapter(vp);
		// The limit equals the page count, two, so both fragments stay alive while the user swipes
		// between them.
		mViewPager.setOffscreenPageLimit(vp.getCount());
		
		//指定viewpager位置和tablayout的位置 达到联动效果
		mTabLayout.setupWithViewPager(mViewPager);
		// After setupWithViewPager the tab count follows the adapter's page count, so friend_tabs
		// needs at least as many labels as there are pages or topTabs[j] would go out of bounds.
		for (int j = 0, count = mTabLayout.getTabCount(); j < count; j++) {
			View view = View.inflate(this, R.layout.nav_bar, null);
			RadioButton tv = (RadioButton) view.findViewById(R.id.nav_tab_bar_tv);
			tv.setText(topTabs[j]);
			TabLayout.Tab tab =  mTabLayout.getTabAt(j);
			tab.setCustomView(view);
		}
		// The pager steps to page 1 and back, so it ends on the friend page.
		mViewPager.setCurrentItem(1);
		mViewPager.setCurrentItem(0);
		clearGuide();
	}

	/**
	 * 清除好友new引导
	 */
	private void clearGuide() {
		// Stores true under "msg_friend_new" and sends code 11 to the main screen through
		// BroadcastUtil.
		PreferencesManager.setBoolean(this, "msg_friend_new", true);
		BroadcastUtil.bToMain(this, 11);
	}

	public void onClick(View v) {
		sendOnclickToFragment(v);
		switch (v.getId()) {
		case R.id.action_bar_right_text:
			SkipManager.goSearchUser(this);
			break;

		default:
			break;
		}
	}

	/**
	 * 发送事件给frgment处理
	 */
	private void sendOnclickToFragment(View v) {
		// The current page index picks the fragment, and each fragment type gets the click before
		// the activity's own switch handles it.
		if(mViewPager== null || list == null)return;
		int index = mViewPager.getCurrentItem();
		if(index < 0  || index > list.size()) return;
		Fragment f = list.get(index);
		if(f instanceof FriendFragment){
			((FriendFragment)f).onClick(v);
		}
		if(f instanceof AttentionFragment){
			((AttentionFragment)f).onClick(v);
		}
	}
}
