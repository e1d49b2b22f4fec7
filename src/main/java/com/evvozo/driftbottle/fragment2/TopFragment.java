/*
 * Shows a ranked list of users, with the layout, type and qtype taken from the fragment's
 * "paramsType" argument map. initDatas builds the handler first and then calls userTop. userTop
 * runs on a background task: it posts any cached list, then requests fresh data with the last
 * update time. The handler binds each non-empty list to a new TopAdapter and writes network
 * results back to the cache. The refresh button and the empty view reload the list, and tapping a
 * row opens that user's space.
 */
package com.evvozo.driftbottle.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.TopAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.TopUser;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行榜界面
 * 
 */
public class TopFragment extends BaseFragment2 implements
		AdapterView.OnItemClickListener {

	private String tag = TopFragment.class.getSimpleName();

	private ListView mListView;

	private Handler handler;

	private TopAdapter mAdapter;

	private String type;

	private String qtype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(tag, tag + "  ====onCreateView===");
		View v = null;

		// When the arguments or the "paramsType" map are absent, no layout is inflated and null is
		// returned.
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> paramsType = (HashMap<String, Object>) mBundle
					.getSerializable("paramsType");
			if (paramsType != null) {
				type = (String) paramsType.get("type");
				qtype = (String) paramsType.get("qtype");
				// The "layout" entry must be an Integer layout resource id, or this cast throws.
				v = inflater.inflate((Integer) paramsType.get("layout"),
						container, false);
			}
		}

		return v;
	}

	@Override
	public void initViews() {
		mListView = (ListView) getView().findViewById(R.id.top_people_lv);
		// 设置空列表时的提示
		UIManager.setEmptyView(fa, mListView, R.drawable.fresh,
				R.string.please_touch_fresh);
		super.initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.i(tag, tag + "  ====onActivityCreated===");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initDatas() {
		// The handler must exist before userTop starts, because its task sends messages to it.
		initHandler();
		userTop(false);
		super.initDatas();
	}

	private void initHandler() {
		handler = new MHandler(fa) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 1000: 缓存数据, 1001: 网络数据
				case 1000:
				case 1001:
					// Message 1000 carries cached data and 1001 carries network data. An empty
					// list returns early and leaves the current adapter unchanged.
					ArrayList<TopUser> list = (ArrayList<TopUser>) msg.obj;
					if (list.isEmpty()) {
						return;
					}
					mAdapter = new TopAdapter(type, qtype, list, fa);
					mListView.setAdapter(mAdapter);
					// Only network results are saved, so data that was just read from the cache is
					// not written back.
					if (msg.what == 1001) {
						saveData(list);
					}
					break;
				}
			}
		};
	}

	/**
	 * 缓存
	 * 
	 * @param list
	 */
	private void saveData(final ArrayList<TopUser> list) {
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				// The cache key is type followed by qtype, so type "1" and qtype "2" give "12".
				// userTop reads the same key.
				MyApplication.getApp().saveObject(list, type + qtype);
				super.run();
			}
		});
	}

	/**
	 * 排行榜
	 * 
	 * @param isLoading
	 */
	private void userTop(final boolean isLoading) {
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				// 缓存显示
				ArrayList<TopUser> list = (ArrayList<TopUser>) MyApplication
						.getApp().readObject(type + qtype);
				// A non-empty cached list is shown before the network request so the screen fills
				// at once.
				if (list != null && !list.isEmpty()) {
					MHandler.sendSuccessMsg(1000, list, handler);
				}
				// 带上上次获取的更新时间
				MyJSONObject param = new MyJSONObject();
				param.put("type", type);
				param.put("qtype", qtype);
				// The stored time is read from a preference key formed as "top_update" plus type
				// plus qtype. Up to 20 entries are requested.
				param.put("updateTime", PreferencesManager.getLong(fa,
						"top_update" + type + qtype));
				param.put("topNum", 20);
				// Results are delivered through the same handler that handles the cached list.
				DataService.userTop(param, type, qtype, isLoading, fa, handler);
				super.run();
			}
		});
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
		super.initEvents();
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_people_freshen:
		// Both the refresh button and the empty-view container reload with isLoading true, unlike
		// the first load in initDatas.
		case R.id.empty_view_container_ll:
			userTop(true);
			break;
		}
	}

	/**
	 * 打开所点用户的空间
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click is ignored when the user-state check reports an error.
		if (UserManager.getInstance().userInfoOrUserStateError(fa)) {
			return;
		}
		TopUser user = (TopUser) parent.getAdapter().getItem(position);
		SkipManager.goVzone(fa, user.userId, 3);
	}

}
