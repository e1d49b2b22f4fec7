/*
 * ViewPager adapter over a list of prebuilt fragments. The list is kept by reference, not copied,
 * so the caller's list decides the pages and their order.
 */
package com.evvozo.driftbottle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面为Fragment的ViewPager适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
