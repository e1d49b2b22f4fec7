/*
 * Lists red-packet notifications, filling the list first from the local store and then from the
 * server. The type field is shared state: 0 for the first load and 1 once the user pulls up, and
 * it shapes both the request built in queryRedBottleMsg and how the handler merges rows. Pull-up
 * reads the next local rows by offset and only asks the server when the store has none left,
 * posting local rows through the same handler path as server replies. A long press deletes a
 * notification on the server, and the handler then removes it from the adapter and the store.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.NotifyAdapter;
import com.evvozo.driftbottle.db.DaoRedBottleNotify;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RedBottleNotify;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Class: RedPackNotifyActivity 红包消息
 */
public class RedPackNotifyActivity extends BaseActivity implements
		OnItemClickListener, OnItemLongClickListener,
		OnRefreshListener2<ListView> {
	private PullToRefreshListView mPullView;
	private ListView mListView;

	/** 消息列表的适配器 */
	private NotifyAdapter adapterNotify;
	/** 类型 0 首次加载 1 加载更多 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_red_packet_notify);
		TitleManager.addView(this, R.drawable.action_bar_back,
				R.string.action_bar_red_packet_notify,
				R.string.action_bar_red_packet_list);
		TitleManager.setBackgroundRed(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.red_packet_notify_lv);
		mListView = mPullView.getRefreshableView();
		super.initViews();
	}

	@Override
	public void initDatas() {
		// Local rows from offset 0 are shown before the server request goes out, so the list fills
		// without waiting for the network.
		initAdapter(DaoRedBottleNotify.queryAll(0));
		queryRedBottleMsg();
		mPullView.setMode(Mode.PULL_FROM_END);
		BroadcastUtil.bToConversation("99999915", this, 2);
		super.initDatas();
	}

	/**
	 * Null or empty input leaves adapterNotify null, so the handler builds the adapter from the
	 * first non-empty list that arrives later.
	 */
	private void initAdapter(List<RedBottleNotify> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		adapterNotify = new NotifyAdapter(list, this);
		mListView.setAdapter(adapterNotify);
	}

	/** 请求数据 */
	private void queryRedBottleMsg() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Nothing is requested when no user is logged in.
		if (mySelf != null) {
			MyJSONObject json = new MyJSONObject();
			json.put("userId", mySelf.getUserId());
			// The stored update time is kept per user, its key ending in the user id.
			long updateTime = PreferencesManager.getLong(this,
					"query_red_bottle_msg_update_time"
							+ mySelf.getUserId());
			json.put("pageNum", TextManager.getPageNum(type));
			// The cursor is the adapter's last notification id for the current type, or 0 when no
			// adapter exists yet.
			json.put("msgId",
					adapterNotify != null ? adapterNotify.getLastNotifyId(type)
							: 0);
			json.put("type", type);
			json.put("updateTime", updateTime);
			DataService.queryRedBottleMsg(json, this, handler);
		}
	}

	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		super.initEvents();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapterNotify != null) {
			// Reads position - 1, treating the first list row as a header ahead of the adapter's
			// items.
			RedBottleNotify bean = (RedBottleNotify) adapterNotify
					.getItem(position - 1);
			if (bean != null) {
				BottleInfo bottleInfo = bean.bottleInfo;
				// The notification's money is copied onto its BottleInfo before the detail screen
				// opens; type 1001 opens it with the value 2, any other type with 4.
				bottleInfo.money = bean.money;
				SkipManager
						.goRedPackDetail(
								bean.bottleInfo,
								bean.userInfo,
								bean.type == 1001 ? 2
										: 4, this);
			}
		}
	}

	/** 查看我的红包列表 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_right_text:
			SkipManager.goRedPackCheckList(this);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Deletion happens only after confirmation, and the row stays in the list until the 1001
		// reply reaches the handler.
		UIManager.getDialog(this, R.string.dialog_sure_del_notify,
				R.string.dialog_sure, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_bt_sure:
							if (adapterNotify != null) {
								RedBottleNotify bean = (RedBottleNotify) adapterNotify
										.getItem(position - 1);
								MyJSONObject json = new MyJSONObject();
								json.put("msgId", bean.msgId);
								json.put("delType", 100);
								json.put("userId", UserManager.getInstance()
										.getCurrentUserId());
								json.put("type", 1001);
								DataService.delMsg(json, RedPackNotifyActivity.this, handler);
							}
							break;
						}
					}
				}).show();
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// type stays 1 from here on; nothing shown resets it to 0.
		type = 1;
		List<RedBottleNotify> list = DaoRedBottleNotify
				.queryAll(adapterNotify != null ? adapterNotify.getCount() : 0);
		if (list == null || list.isEmpty()) {
			queryRedBottleMsg();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			// Local rows are posted as a success message with isMore 1, so the handler keeps
			// pull-up enabled and merges them exactly like a server page.
			map.put("isMore", 1);
			MHandler.sendSuccessMsg(1000,
					map, handler);
		}

	}

	private Handler handler = new MHandler(this) {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Every message stops the spinner first, including those the switch ignores.
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000: {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					// The pull-up mode follows isMore only during pull-up loads; a first load
					// keeps the PULL_FROM_END mode set in initDatas.
					if (type == 1) {
						mPullView
								.setMode((Integer) (map.get("isMore")) == 1 ? Mode.PULL_FROM_END
										: Mode.DISABLED);
					}
					ArrayList<RedBottleNotify> list = (ArrayList<RedBottleNotify>) map
							.get("list");
					if (list != null) {
						if (adapterNotify == null) {
							initAdapter(list);
						} else {
							// 加载本地数据太多的时候，需清楚已加载内存中的数据
							if (list.size() >= 60 && type == 0) {
								// For example, a first-load list of 60 rows drops the locally
								// loaded rows first, so those 60 are added to an empty list.
								adapterNotify.getList().clear();
							}
							// addData takes 0 for a first load and 1 for a pull-up, and the list
							// is redrawn only when it returns true.
							if (adapterNotify.addData(list, type == 0 ? 0 : 1)) {
								adapterNotify.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			case 1001: {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if(map != null){
					Object msgId = map.get("msgId");
					// Only a String msgId is acted on; the notification to remove is matched by
					// building one from that id.
					if(msgId != null && msgId instanceof String){
						String flagId = (String)msgId;
						if(adapterNotify.delNotify(new RedBottleNotify(flagId))){
							adapterNotify.notifyDataSetChanged();
							// The stored copy is deleted only when the adapter removal succeeded.
							DaoRedBottleNotify.delete(flagId);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
