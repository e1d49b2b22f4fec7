/*
 * Backs a list of game records where each row shows a user's portrait, nickname, amount and a
 * result label, and tapping the portrait opens that user's zone through SkipManager. The adapter
 * keeps the caller's list by reference, so getList, addData and the caller all see the same
 * entries. addData merges a new batch into that list, replacing equal entries in place and putting
 * the rest at the front or the back. getLastBUId reads the bUId of the final entry and falls back
 * to "0" when there is none.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.GameNotify;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 拳王记录
 * 
 */
public class FGIRedordAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied; after changing it, notifyDataSetChanged must be called
	 * before the list redraws.
	 */
	private List<GameNotify> list;
	private Context context;

	public FGIRedordAdapter(List<GameNotify> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The row position doubles as the id, so ids shift when entries are inserted at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row is reused, and all four views plus
		// the click listener are rewritten below, so no stale data stays.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_fgi_record,
					null);
		}

		ImageView fgi_record_portrait = (ImageView) ViewHolder.get(convertView,
				R.id.fgi_record_portrait);
		TextView fgi_record_name = (TextView) ViewHolder.get(convertView,
				R.id.fgi_record_name);
		TextView fgi_record_desc = (TextView) ViewHolder.get(convertView,
				R.id.fgi_record_desc);
		TextView fgi_record_result = (TextView) ViewHolder.get(convertView,
				R.id.fgi_record_result);

		final GameNotify mm = list.get(position);
		ImageManager.displayPortrait(mm.headImg, fgi_record_portrait);
		fgi_record_name.setText(mm.nickName);
		// Shows the money value followed by a fixed unit suffix.
		fgi_record_desc.setText(mm.money + "扇贝");

		// The result code is a string compared with "0", "1" and "2"; TextUtils.equals accepts
		// null, so a null or unknown code reaches the last branch.
		if (TextUtils.equals(String.valueOf(0), mm.result)) {
			fgi_record_result.setText(R.string.game_msg_result_shu);
		} else if (TextUtils.equals(String.valueOf(1), mm.result)) {
			fgi_record_result.setText(R.string.game_msg_result_ping);
		} else if (TextUtils.equals(String.valueOf(2), mm.result)) {
			fgi_record_result.setText(R.string.game_msg_result_ying);
		} else {
			fgi_record_result.setText(R.string.contentDescription);
		}

		// A new listener is made on every bind and captures this row's item, so a recycled view
		// opens the user it shows now.
		fgi_record_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkipManager.goVzone(context, mm.userId);
			}
		});
		return convertView;
	}

	public List<GameNotify> getList() {
		return list;
	}

	/**
	 * 获取最后一个游戏消息的 bUId
	 * 
	 * @return
	 */
	public String getLastBUId() {
		// Returned when there is nothing to page after; for example, an empty list gives "0" and a
		// list of three gives the bUId at index 2, which may itself be null.
		String id = "0";

		if (list == null) {
			return id;
		}

		int size = getCount();

		if (size == 0) {
			return id;
		}

		GameNotify itemInfo = (GameNotify) getItem(size - 1);
		if (itemInfo != null) {
			id = itemInfo.bUId;
		}

		return id;
	}

	/**
	 * 添加或更新消息项 返回值
	 * true代表加入或更新消息项成功，false代表没有更新
	 */
	public boolean addData(List<GameNotify> list, int location) {
		// Example: this.list holds A,B and the call passes B2,C where B2 equals B; B2 replaces B
		// at index 1 and C is queued, giving C,A,B2 when location is 0 and A,B2,C otherwise.
		boolean result = false;
		if (list == null || list.size() == 0) {
			return result;
		}
		List<GameNotify> needAddList = new ArrayList<GameNotify>();
		List<GameNotify> needDelList = new ArrayList<GameNotify>();

		int index;
		for (GameNotify info : list) {
			// indexOf matches through GameNotify.equals; an incoming entry with no match is queued
			// for adding.
			index = this.list.indexOf(info);
			if (index != -1) {
				// set returns the element that was at that index, so the flag follows only the
				// last replaced item and is overwritten if the add step runs.
				if (this.list.set(index, info) != null) {
					result = true;
				} else {
					result = false;
				}
			} else {
				needAddList.add(info);
			}
		}

		if (!needAddList.isEmpty()) {
			// Location 0 inserts the new entries at the head in their incoming order; any other
			// value appends them.
			if (location == 0) {
				result = this.list.addAll(0, needAddList); // 添加在前面
			} else {
				result = this.list.addAll(needAddList); // 添加在最后面
			}
		}
		if (!needDelList.isEmpty()) {
			result = this.list.removeAll(needDelList);
		}
		return result;
	}

}
