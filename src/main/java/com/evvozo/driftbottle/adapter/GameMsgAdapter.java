/*
 * Backs the game message list, where each row shows a user's portrait, nickname and amount, plus a
 * status that depends on whether isHost is 1. With isHost 1, state 0 shows a waiting panel and
 * states 1 and 2 show the result; otherwise state 0 shows a waiting text, state 1 a look-at-result
 * button, and only state 2 the result. In both cases state 3 shows one fixed label and any other
 * state a time-out label. The list is shared by reference with the caller: addData merges batches
 * by equality, getLastBUId gives the bUId of the last entry, and remove drops one entry.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.GameNotify;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏消息界面适配器
 * 
 * 
 */
public class GameMsgAdapter extends BaseAdapter {

	/**
	 * Shared with the caller rather than copied, so changes need notifyDataSetChanged to reach the
	 * screen.
	 */
	private List<GameNotify> list;
	private Context context;

	public GameMsgAdapter(List<GameNotify> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_game, null);
		}

		ImageView iv_head = (ImageView) ViewHolder.get(convertView,
				R.id.iv_head);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_desc = (TextView) ViewHolder.get(convertView, R.id.tv_desc);

		// 游戏结果
		TextView listitem_game_result = (TextView) ViewHolder.get(convertView,
				R.id.listitem_game_result);
		// 等待结果
		LinearLayout listitem_game_wait_result = (LinearLayout) ViewHolder
				.get(convertView, R.id.listitem_game_wait_result);
		// 查看结果
		Button listitem_game_look_result = (Button) ViewHolder.get(convertView,
				R.id.listitem_game_look_result);
		final GameNotify mm = list.get(position);
		ImageManager.displayPortrait(mm.headImg, iv_head);
		tv_name.setText(mm.nickName);
		// Shows the money value followed by a fixed unit suffix.
		tv_desc.setText(mm.money + "扇贝");

		// All three status views are hidden first so a recycled row never keeps one from its last
		// item; each branch below then shows exactly one.
		listitem_game_wait_result.setVisibility(View.GONE);
		listitem_game_result.setVisibility(View.GONE);
		listitem_game_look_result.setVisibility(View.GONE);
		int state = mm.state;
		String result = mm.result;

		// Any isHost value other than 1 takes the second branch.
		if (mm.isHost == 1) {
			if (state == 0) { // 等待结果
				listitem_game_wait_result.setVisibility(View.VISIBLE);
			} else if (state == 1 || state == 2) {
				listitem_game_result.setVisibility(View.VISIBLE);
				// A result code outside "0" to "2" leaves the result view visible with whatever
				// text the recycled row had.
				if (TextUtils.equals(String.valueOf(0), result)) { // 0:输
																	// 1:平 2:赢
					listitem_game_result.setText(R.string.game_msg_result_shu);
				} else if (TextUtils.equals(String.valueOf(1), result)) {
					listitem_game_result.setText(R.string.game_msg_result_ping);
				} else if (TextUtils.equals(String.valueOf(2), result)) {
					listitem_game_result.setText(R.string.game_msg_result_ying);
				}
			} else if (state == 3) {
				listitem_game_result.setVisibility(View.VISIBLE);
				listitem_game_result.setText(R.string.game_msg_result_resuf);
			} else { // 超时
				// Covers every state other than 0 to 3, negatives included.
				listitem_game_result.setVisibility(View.VISIBLE);
				listitem_game_result.setText(R.string.game_msg_result_time_out);
			}
		} else {
			if (state == 0) { // 等待结果
				listitem_game_result.setVisibility(View.VISIBLE);
				listitem_game_result.setText(R.string.game_msg_result_wait);
			} else if (state == 1) { // 查看结果
				// In this branch state 1 shows only the button; the result text appears at state
				// 2.
				listitem_game_look_result.setVisibility(View.VISIBLE);
			} else if (state == 2) {
				listitem_game_result.setVisibility(View.VISIBLE);
				if (TextUtils.equals(String.valueOf(0), result)) { // 0:输
																	// 1:平 2:赢
					listitem_game_result.setText(R.string.game_msg_result_shu);
				} else if (TextUtils.equals(String.valueOf(1), result)) {
					listitem_game_result.setText(R.string.game_msg_result_ping);
				} else if (TextUtils.equals(String.valueOf(2), result)) {
					listitem_game_result.setText(R.string.game_msg_result_ying);
				}
			} else if (state == 3) {
				listitem_game_result.setVisibility(View.VISIBLE);
				listitem_game_result.setText(R.string.game_msg_result_resuf);
			} else { // 超时
				listitem_game_result.setVisibility(View.VISIBLE);
				listitem_game_result.setText(R.string.game_msg_result_time_out);
			}
		}

		// A new listener per bind captures this row's item, so a recycled view opens the current
		// user.
		iv_head.setOnClickListener(new View.OnClickListener() {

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
		// Example: an empty or null list gives "0"; a list of four gives the bUId at index 3.
		String id = "0";

		if (list == null) {
			return id;
		}

		int size = getCount();

		if (size == 0) {
			return id;
		}

		// getItem is overridden to return GameNotify, so no cast is needed; a null bUId on that
		// item makes this method return null.
		GameNotify itemInfo = getItem(size - 1);
		if (itemInfo != null) {
			id = itemInfo.bUId;
		}

		return id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GameNotify getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 添加或更新消息项 返回值
	 * true代表加入或更新消息项成功，false代表没有更新
	 */
	public boolean addData(List<GameNotify> list, int location) {
		// Example: with A,B held and B2,C passed where B2 equals B, B2 replaces B in place and C
		// goes to the front for location 0 (C,A,B2) or to the end otherwise (A,B2,C).
		boolean result = false;
		if (list == null || list.size() == 0) {
			return result;
		}
		List<GameNotify> needAddList = new ArrayList<GameNotify>();
		List<GameNotify> needDelList = new ArrayList<GameNotify>();

		int index;
		for (GameNotify info : list) {
			// Matching relies on GameNotify.equals; an entry without a match is queued for adding.
			index = this.list.indexOf(info);
			if (index != -1) {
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
			// Location 0 inserts at the head in the incoming order; any other value appends.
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

	/**
	 * 从listView缓存中移除一个项
	 * 
	 * @param bottle
	 */
	public void remove(GameNotify bottle) {
		// Removes the first entry equal to the argument; if none matches, the list is left
		// unchanged.
		list.remove(bottle);
	}
}
