/*
 * Grid of givers' portraits. reset swaps in a new set of gifts, and each cell loads the giver's
 * head image into a recycled view.
 */
package com.evvozo.driftbottle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmetec.manager.ImageManager;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.MyGiftsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏用户墙：每格一个赠送者的头像
 */
public class GiftWallAdapter extends BaseAdapter {

	/**
	 * Owned here: reset copies the elements in, so the caller's list can change later without
	 * affecting the grid.
	 */
	private List<MyGiftsModel> list = new ArrayList<MyGiftsModel>();

	/** Shows the given gifts in place of the current ones. */
	public void reset(List<MyGiftsModel> datas) {
		// Clears before adding, so calling reset twice with the same data does not duplicate
		// cells. It does not notify, and null datas would throw.
		list.clear();
		list.addAll(datas);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the parent's context, since this adapter holds none of its own.
			convertView = View.inflate(parent.getContext(), R.layout.griditem_giftwall, null);
		}
		ImageView head = ViewHolder.get(convertView, R.id.iv_head);
		ImageManager.displayPortrait(list.get(position).getHeadImg(), head);
		return convertView;
	}
}
