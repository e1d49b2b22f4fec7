/*
 * Shows the friend list read from DaoFriend with type 2. A tap opens a chat, and touching a letter
 * on the FancyIndexer scrolls to the first friend with that sortLetters. A long press enters
 * multi-choice mode, where delUsers holds the chosen Friend objects and ischeck maps list
 * positions to checked flags that FriendAdapter reads. Confirming deletion sends the attention ids
 * through DataService.delAttention. Handler message 1003 then removes those friends from the
 * adapter and the database and leaves the mode. A broadcast with branch BRANCH_INIT rebuilds the
 * adapter from the database.
 */
package com.evvozo.driftbottle.fragment2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.FriendAdapter;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.FancyIndexer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 好友列表
 */
public class FriendFragment extends BaseFragment2 implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, FancyIndexer.OnTouchLetterChangedListener {

	/**
	 * Value of broadcast_extra_branch that makes the receiver reload the list.
	 */
	public static final int BRANCH_INIT = 1;
	public static final String ACTION = FriendFragment.class.getName();
	
	private LinearLayout mBottom;
	private ListView mListView;
	private FancyIndexer mFancyIndexer;
	private FriendAdapter adapterFriend;
	private List<Friend> delUsers;
	/**
	 * The same map instance is handed to FriendAdapter, so flags written here show on the next
	 * redraw. It is keyed by position, not by friend.
	 */
	private HashMap<Integer, Boolean> ischeck;// 存储各位置的选中状态
	private boolean isMulChoice; // 判断是否多选状态
	/**
	 * Passed to delAttention; case 1003 in it finishes the deletion.
	 */
	private MHandler handler;
	private BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		mBottom = (LinearLayout) fa.findViewById(R.id.friends_bottom);
		mListView = (ListView) fa.findViewById(R.id.friends_lv);
		mFancyIndexer = (FancyIndexer) fa.findViewById(R.id.friends_bar);
		super.initViews();
	}

	@Override
	public void initDatas() {
		initHandler();
		// The map and list are created before initAdapter, because the adapter is given ischeck
		// and the click handlers write to both.
		ischeck = new HashMap<Integer, Boolean>();
		delUsers = new LinkedList<Friend>();// 待删除用户
		initAdapter();
		UIManager.setEmptyView(fa, mListView, R.drawable.img_no_concernman,R.string.tip_no_freinds);
		super.initDatas();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new MHandler(fa) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Removal from the adapter and the database uses delUsers before cancelMng clears
				// it. Reversing the order would remove nothing.
				case 1003:
					adapterFriend.remove(delUsers);
					DaoFriend.delete(delUsers, 2);// 从数据库删除
					cancelMng();
					adapterFriend.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	public void initAdapter() {
		// Reads all type-2 friends again and sets a new adapter that shares the existing ischeck
		// map.
		List<Friend> list = DaoFriend.queryAll(2);
		adapterFriend = new FriendAdapter(list, fa, ischeck);
		mListView.setAdapter(adapterFriend);
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		BroadcastUtil.register(fa, myBroadcastReceiver, new IntentFilter(ACTION));
		mFancyIndexer.setOnTouchLetterChangedListener(this);
		super.initEvents();
	}

	@Override
	public void onDestroy() {
		fa.unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 重置数据
	 */
	private void refresh() {
		// Sets every current position to false rather than clearing the map, so each row has an
		// explicit unchecked flag.
		for (int i = 0, n = adapterFriend.getCount(); i < n; i++) {
			ischeck.put(i, false);
		}
		adapterFriend.notifyDataSetChanged();
	}

	/**
	 * 退出管理模式
	 */
	public void cancelMng() {
		// Hides the bar, turns off delete mode in the adapter, empties the selection and resets
		// every flag.
		mBottom.setVisibility(View.GONE);
		isMulChoice = false;
		adapterFriend.setDelMode(isMulChoice);
		delUsers.clear();
		refresh();
	}
	
	/**
	 * 显示删除对话框
	 */
	private void showDelDialog() {
		// With no friend selected, the dialog is skipped and the mode is simply left.
		if (delUsers == null || delUsers.isEmpty()) {
			cancelMng();
			return;
		}
		new AlertDialog.Builder(fa)
				.setTitle("\u6e29\u99a8\u63d0\u793a")
				.setMessage("\u786e\u5b9a\u5220\u9664\u6b64\u597d\u53cb\uff1f")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request holds the selected friends' attentionId values, the current
						// user id and delType 1000. delUsers and the handler go along so the reply
						// can be handled in case 1003.
						MyJSONObject param = new MyJSONObject();
						JSONArray attentionIdList = new JSONArray();
						final int size=delUsers.size();
						for(int i=0;i < size;i++){
							attentionIdList.put(delUsers.get(i).attentionId);
						}
						param.put("attentionIdList", attentionIdList);
						param.put("userId", UserManager.getInstance().getCurrentUserId());
						param.put("delType", 1000);
						DataService.delAttention(param, delUsers, fa, handler);
					}
				})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_cancel:
			cancelMng();
			break;
		case R.id.friends_delete:
			showDelDialog();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapterFriend != null) {
			// In multi-choice mode, a tap toggles the friend's selection instead of opening a
			// chat.
			if (isMulChoice) {
				changeDelUser(position);
			} else {
				if (position < 0 || position > adapterFriend.getCount()) {
					return;
				}
				Friend model = (Friend) adapterFriend.getItem(position);
				if (model != null) {
					User userInfo = model.userInfo;
					if (userInfo != null) {
						// Opens the chat with source flag 3; ConversationFragment passes 1 to the
						// same call.
						SkipManager.goChat2Activity(userInfo.getUserId(), userInfo.getNickName(), userInfo.getHeadImg(), userInfo.getIdentityType(), 3, fa);
					}
				}
			}
		}
	}

	/**
	 * 切换指定位置好友的待删除选中状态
	 */
	public void changeDelUser(int position) {
		if (adapterFriend != null) {
			if (position < 0 || position > adapterFriend.getCount()) {
				return;
			}
			Friend model = (Friend) adapterFriend.getItem(position);
			if (model != null) {
				// The friend list and the position flag change together. For example, tapping
				// position 4 twice adds the friend with flag true, then removes it with flag
				// false.
				if (delUsers.contains(model)) {
					delUsers.remove(model);
					ischeck.put(position, false);
				} else {
					delUsers.add(model);
					ischeck.put(position, true);
				}
				adapterFriend.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (adapterFriend != null) {
			// Every long press enters multi-choice mode and toggles the pressed row, so
			// long-pressing an already selected friend unselects it.
			isMulChoice = true;
			adapterFriend.setDelMode(isMulChoice);
			mBottom.setVisibility(View.VISIBLE);
			changeDelUser(position);
		}
		return true;
	}

	// listview随触点索引定位
	@Override
	public void onTouchLetterChanged(String letter) {
		if (adapterFriend != null) {
			List<Friend> list = adapterFriend.getList();
			int size = list.size();
			Friend f;
			// Linear scan that stops at the first friend whose sortLetters equals the letter. With
			// no match, the list keeps its position.
			for (int i = 0; i < size; i++) {
				f = list.get(i);
				if (TextUtils.equals(f.sortLetters, letter)) {
					mListView.setSelection(i);
					break;
				}
			}
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Branches other than BRANCH_INIT, including a missing extra read as -1, are ignored.
			switch (intent.getIntExtra("broadcast_extra_branch", -1)) {
			case BRANCH_INIT:
				initAdapter();
				break;
			}
		}
	}
}
