/*
 * Builds a three-page leaderboard screen. Each entry of TYPES gets one TopFragment, which receives
 * a serialized parameter map and sits in a ViewPager. A RadioGroup of tabs is kept in step with
 * the pager both ways: a tab click moves the pager, and a page change checks the matching tab. Any
 * other clicked view is passed to the fragment on screen.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.fragment2.TopFragment;
import com.elmetec.manager.TitleManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行榜: the charm (top1000), wealth (top1001) and game (top1002) boards of all time (hot1000),
 * one TopFragment page each.
 */
public class TopActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * TYPES and TABS are parallel by index: page i loads TYPES[i] and is tied to tab TABS[i], so
	 * both arrays must keep the same length and order.
	 */
	private static final String[] TYPES = { "top1000", "top1001", "top1002" };
	private static final int[] TABS = { R.id.top_charm_rb, R.id.top_wealth_rb, R.id.top_king_rb };

	private ViewPager mViewPager;
	private RadioGroup mTabs;
	/**
	 * Fragments in page order; onClick casts the entry at the pager's current index, so every
	 * entry must be a TopFragment.
	 */
	private ArrayList<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_top);
		TitleManager.addView(this, R.string.action_bar_top);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.top_vp);
		mTabs = (RadioGroup) findViewById(R.id.top_tabs);
	}

	@Override
	public void initDatas() {
		for (String type : TYPES) {
			// Each fragment gets its own map: its type, the fixed qtype and the layout resource
			// id. The map travels in the Bundle under "paramsType", which works because HashMap is
			// Serializable.
			HashMap<String, Object> paramsType = new HashMap<String, Object>();
			paramsType.put("type", type);
			paramsType.put("qtype", "hot1000");
			paramsType.put("layout", R.layout.fragment_top);
			Bundle args = new Bundle();
			args.putSerializable("paramsType", paramsType);
			TopFragment fragment = new TopFragment();
			fragment.setArguments(args);
			list.add(fragment);
		}
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
		// A limit equal to the page count keeps every board alive, so switching tabs does not tear
		// one down and rebuild it.
		mViewPager.setOffscreenPageLimit(TYPES.length);
	}

	@Override
	public void initEvents() {
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click on one of the tab ids selects that page and returns early. Only clicks on other
		// views reach the forwarding below.
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				mViewPager.setCurrentItem(i);
				return;
			}
		}
		// 刷新: the page shown reloads its board.
		((TopFragment) list.get(mViewPager.getCurrentItem())).onClick(v);
	}

	@Override
	public void onPageSelected(int index) {
		// Relies on TABS having an entry for every page index the adapter can report.
		mTabs.check(TABS[index]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
