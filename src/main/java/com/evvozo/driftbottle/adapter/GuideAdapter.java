/*
 * Pager adapter over prebuilt views. Each page adds its view from the list to the container and
 * removes it when destroyed. The view itself serves as the page key.
 */
package com.evvozo.driftbottle.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器，每页一个已建好的View
 */
public class GuideAdapter extends PagerAdapter {

	private List<View> list;

	public GuideAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent; removing it in destroyItem is what lets the same view
		// be added again when its page comes back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
