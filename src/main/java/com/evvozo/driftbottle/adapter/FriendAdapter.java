/*
 * Backs the list of followed users, grouped under letter headers. The constructor tags each Friend
 * with the upper-case first letter of the spelling CharacterParser gives for its nickname, or "#"
 * when that isn't A-Z. It then reorders the caller's list in place: lettered entries sorted by
 * Friend's natural order, followed by the "#" entries in their original order. getView shows a
 * header only on the first row of each run of equal letters, and shows checkboxes driven by the
 * shared ischeck map while setDelMode is on. addItemLast, remove and clear change the list later
 * without sorting it again.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.CharacterParser;
import com.elmetec.manager.SkipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 关注界面下listview所使用的适配器
 * 
 * 
 */
public class FriendAdapter extends BaseAdapter {

	private final String tag = FriendAdapter.class.getSimpleName();
	private List<Friend> list;
	private Context context;

	/**
	 * Keyed by row position rather than by Friend; owned by the caller, and this adapter only
	 * reads it while multi-choice mode is on.
	 */
	private HashMap<Integer, Boolean> ischeck;
	private boolean isMulChoice = false;

	public FriendAdapter(List<Friend> attentionList, Context context,
			HashMap<Integer, Boolean> ischeck) {
		this.context = context;
		this.ischeck = ischeck;

		// 将数据按照ABCD...Z#的顺序存放, 获取昵称拼音的首字母进行排序
		CharacterParser characterParser = CharacterParser.getInstance();
		String sortString;
		String sell;
		// 用于暂存list中首字母为特殊字符
		List<Friend> allSpecialLeeter = new ArrayList<Friend>();
		for (Friend f : attentionList) {
			// Every Friend passed in must carry a userInfo here.
			sell = characterParser.getSelling(f.userInfo.getNickName());
			sortString = "";
			if (!TextUtils.isEmpty(sell)) {
				if (sell.length() != 0) {
					// Example: a spelling starting with "zh" gives "Z"; one starting with a digit
					// or a symbol fails the A-Z match below and is tagged "#".
					sortString = sell.substring(0, 1).toUpperCase(
							Locale.getDefault());
				}
			}
			if (sortString.matches("[A-Z]")) {
				f.sortLetters = sortString;
			} else {
				f.sortLetters = "#";
				allSpecialLeeter.add(f);
			}
		}
		// 将首字母为#的项移出，其余排序后再把它们添加到首字母为A-Z项的下面
		attentionList.removeAll(allSpecialLeeter);
		Collections.sort(attentionList);
		attentionList.addAll(allSpecialLeeter);
		// The list the caller passed, now reordered, is kept as is, so later changes through this
		// adapter show up in the caller's list too.
		this.list = attentionList;
	}

	public List<Friend> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_concern, null);
		}

		final TextView listitem_friend_index = (TextView) ViewHolder.get(
				convertView, R.id.listitem_friend_index);
		final ImageView iv_head = (ImageView) ViewHolder.get(convertView,
				R.id.iv_head);
		TextView tv_username = (TextView) ViewHolder.get(convertView,
				R.id.person_center_userinfo_username);
		CheckBox cb_check = (CheckBox) ViewHolder
				.get(convertView, R.id.cb_check);
		final LinearLayout listitem_concern_hlv = (LinearLayout) ViewHolder
				.get(convertView, R.id.listitem_concern_hlv);
		if (isMulChoice) {
			cb_check.setVisibility(View.VISIBLE);
			// When the map is null or empty, the checkbox keeps the checked state the recycled
			// view had before.
			if (ischeck != null && ischeck.size() > 0) {
				// A position missing from the map shows as unchecked.
				Boolean bb = ischeck.get(position);
				if (bb != null) {
					cb_check.setChecked(bb);
				} else {
					cb_check.setChecked(false);
				}
			}
		} else {
			cb_check.setVisibility(View.GONE);
		}

		// 获取朋友信息
		final User model = list.get(position).userInfo;

		// Each row's userInfo must be non-null here.
		User.setUserInfo(iv_head, tv_username, listitem_concern_hlv,
				model.getHeadImg(), model.getIdentityType(),
				model.getNickName(), model.getIsVIP(), model.getLevel(),
				model.getBadgeList());

		/* 设置索引 */
		String indexStr = null;
		// Example: letters A,A,B give a header "A" on row 0, none on row 1 and "B" on row 2; the
		// grouping holds only while the list keeps the order set in the constructor.
		if (position == 0) {
			indexStr = list.get(position).sortLetters;
		} else {
			String preLetter = ((Friend) getItem(position - 1)).sortLetters;
			if (!TextUtils.equals(list.get(position).sortLetters, preLetter)) {
				indexStr = list.get(position).sortLetters;
			}
		}

		// GONE is set explicitly because a recycled row may have shown a header before.
		if (indexStr == null) {
			listitem_friend_index.setVisibility(View.GONE);
		} else {
			listitem_friend_index.setVisibility(View.VISIBLE);
			listitem_friend_index.setText(indexStr);
		}

		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipManager.goVzone(context, model.getUserId());
			}
		});
		return convertView;
	}

	/**
	 * 在数组最后面添加新的数据
	 * 
	 * @param datas
	 * @return
	 */
	public boolean addItemLast(List<Friend> datas) {
		boolean result = false;
		// Added entries aren't sorted or given a letter here, so they end up after the "#"
		// entries.
		if (list != null && datas != null && !datas.isEmpty()) {
			result = list.addAll(datas);
		}

		return result;
	}

	/**
	 * 从listView缓存中移除多个项
	 * 
	 * @param delList
	 * @return
	 */
	public boolean remove(List<Friend> delList) {
		boolean result = false;

		if (list == null || list.isEmpty()) {
			return result;
		}

		if (delList == null || delList.isEmpty()) {
			return result;
		}

		// Removes entries by equals and returns true if at least one was removed.
		result = list.removeAll(delList);

		return result;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Takes effect only at the next getView and leaves the ischeck map as it is.
	 */
	public void setDelMode(boolean b) {
		this.isMulChoice = b;
	}
}
