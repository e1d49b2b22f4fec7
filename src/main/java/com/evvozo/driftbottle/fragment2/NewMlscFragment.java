/*
 * Loads the current user's charm store list from the server and shows it in a ListView. Each reply
 * replaces the adapter with a new one built from the filtered list. Entries with zero charm and
 * zero gifts received are dropped, and a null element is appended at the end. A broadcast with
 * this class's ACTION and branch 1 makes it query again. The receiver is registered in initEvents
 * and removed in onDestroy.
 */
package com.evvozo.driftbottle.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.NewCharmAdapter;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

public class NewMlscFragment extends BaseFragment2 {

	/**
	 * Senders must use this action and put the branch in the "broadcast_extra_branch" int extra.
	 */
	public static final String ACTION = NewMlscFragment.class.getName();

	public static final int BRANCH_RECEIVER_EXCHANGE_SUCCESS = 1;

	private BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();

	private ListView mListView;
	private NewCharmAdapter adapterNewCharm;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_mlsc, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		// The list is looked up in the activity's view hierarchy, not in this fragment's inflated
		// view.
		mListView = (ListView) fa.findViewById(R.id.giftlist_new);
		super.initViews();
	}

	@Override
	public void initDatas() {
		// The handler has to exist before the query runs, because the query hands it to
		// DataService.
		initHandler();
		queryNewCharmStore();
		super.initDatas();
	}

	private void initHandler() {
		handler = new MHandler(fa) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1000://请求成功
						ArrayList<Charm> charmStoreList = (ArrayList<Charm>) msg.obj;
						// A null or empty reply leaves the current adapter in place.
						if (charmStoreList == null || charmStoreList.isEmpty()) {
							return;
						}
						//逐一便利再过滤
						ArrayList<Charm> needDelList = new ArrayList<Charm>();
						for (Charm charm : charmStoreList) {
							if (charm.charm == 0 && charm.totalGiftNum == 0) {//本人没有魅力，一份礼物也没有收到
								needDelList.add(charm);
							}
						}
						if (!needDelList.isEmpty()) {//有这类身份人
							charmStoreList.removeAll(needDelList);
						}
						//最后加上个空对象
						charmStoreList.add(null);
						adapterNewCharm = new NewCharmAdapter(charmStoreList, fa);
						mListView.setAdapter(adapterNewCharm);
						break;
				}
			}
		};
	}

	@Override
	public void initEvents() {
		BroadcastUtil.register(fa, broadcastReceiver, new IntentFilter(ACTION));
		super.initEvents();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in initEvents.
		fa.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 查询新版魅力商店列表
	 */
	private void queryNewCharmStore() {
		// With no logged-in user nothing is requested and the list stays as it was.
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryNewCharmStore(param, fa, handler);
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches no case and is ignored.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
				case BRANCH_RECEIVER_EXCHANGE_SUCCESS:
					queryNewCharmStore();
					break;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
