/*
 * Shows the charm gift grid, first from a JSON cache kept in shared preferences and then from the
 * server. initDatas fills mInfos and the adapter from the cache and records its updateTime. It
 * then always sends a server request that carries that time. Each non-empty reply is appended to
 * both mInfos and the adapter and then stored as the new cache. A grid tap reads mInfos by
 * position, so mInfos and the adapter must keep the same items in the same order. The tap casts
 * the host activity to MlscActivity.
 */
package com.evvozo.driftbottle.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.evvozo.driftbottle.MlscActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.CharmAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.QueryCharmModel;
import com.evvozo.driftbottle.model.StoreModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.LinkedList;

public class OldMlscFragment extends BaseFragment2 {

	private User myself;

	/**
	 * Stays null unless the cache held a model with a non-empty store list. It is sent as-is in
	 * every request.
	 */
	private Long updateTime;
	/**
	 * 数据集合
	 */
	private LinkedList<StoreModel> mInfos;

	private RelativeLayout reCharmPS;
	/**
	 * gridView
	 */
	private GridView giftlist;
	/**
	 * adapter
	 */
	private CharmAdapter charmAdapter;
	/**
	 * fresh
	 */
	private final int FRESH = 1;

	private String tag = OldMlscFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(tag , tag + "  ====onCreateView===");
		return inflater.inflate(R.layout.fragment_old_mlsc, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.i(tag , tag + "  ====onActivityCreated===");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void initViews() {
		giftlist = (GridView) fa.findViewById(R.id.giftlist);
		reCharmPS = (RelativeLayout) fa.findViewById(R.id.charm_ps);

		super.initViews();
	}

	@Override
	public void initDatas() {
		myself = UserManager.getInstance(fa).getCurrentUser();
		mInfos = new LinkedList<StoreModel>();
		charmAdapter = new CharmAdapter(fa);
		giftlist.setAdapter(charmAdapter);

		// A cached reply is shown at once, before the network answers.
		String str = MyApplication.getApp().getSpUtil().getOldCharmCache();
		if (!TextUtils.isEmpty(str)) {
			Gson gson = new Gson();
			QueryCharmModel baseModel = gson.fromJson(str , QueryCharmModel.class);
			if (baseModel != null && baseModel.getStoreList() != null && baseModel.getStoreList().size() != 0) {
				mInfos.addAll(baseModel.getStoreList());
				charmAdapter.addItemLast(mInfos);
				MHandler.sendSuccessMsg(FRESH, null, handler);
				updateTime = baseModel.getUpdateTime();
			}
		}

		// The request is sent even when the cache filled the grid.
		pickDatas(false);
		reCharmPS.setVisibility(View.GONE);

		super.initDatas();
	}

	private void pickDatas(boolean isRefresh) {
		MyJSONObject param = new MyJSONObject();
		// Without a logged-in user the request still goes out, identified by device id only.
		if (myself != null) {
			param.put("userId", myself.getUserId());
		}
		param.put("updateTime", updateTime);
		param.put("deviceId", TextManager.getDeviceId(fa));
		param.put("type", 1);
		// 1000 is the message code the handler treats as a successful reply.
		DataService.queryCharmStore(param, fa, 1000, handler);
	}

	@Override
	public void initEvents() {
		giftlist.setOnItemClickListener(giftListOnItemClickListener);

		super.initEvents();
	}

	private Handler handler = new MHandler(fa) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FRESH://刷新
					charmAdapter.notifyDataSetChanged();
					break;
				case 1000://网络数据加载成功
					QueryCharmModel model = (QueryCharmModel) msg.obj;
					// An empty or null reply returns early, so the cache is not overwritten.
					if (model == null || model.getStoreList() == null || model.getStoreList().size() == 0) {
						return;
					}
					if (mInfos == null)
						mInfos = new LinkedList<StoreModel>();
					// Items are appended, not replaced. If the cache gave 5 items and the server
					// returns 3, the grid shows 8.
					mInfos.addAll(model.getStoreList());
					charmAdapter.addItemLast(model.getStoreList());
					MHandler.sendSuccessMsg(FRESH, null, handler);

					Gson gson = new Gson();
					String str = gson.toJson(model);
					// The cache keeps only this latest reply's model, not the merged list.
					MyApplication.getApp().getSpUtil().setOldCharmCache(str);

					break;
			}
		}
	};

	private AdapterView.OnItemClickListener giftListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Indexes mInfos with the grid position. This is only correct while mInfos mirrors the
			// adapter's order.
			StoreModel gift = mInfos.get(position);
			((MlscActivity) fa).giftOnclick(gift.getPrice(), gift.getType(), gift.getCsId(), gift.getShortPic(), 1, gift.getCsName(), "魅力值");
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
