/*
 * Shows the system notice list, paged 20 at a time with pull-up loading, and on entry resets a
 * stored red-point count and sets a new-notice flag. initDatas first posts a cached list from a
 * background task as message 1001, then queries page pageIndex; message 1000 either rebuilds the
 * adapter and re-saves the cache for the first page or appends later pages. A page shorter than 20
 * stops further loading. Tapping a row opens its redirect URL in the HTML screen.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.SysBBSAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.SysBBS;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.TitleManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

public class SysBBSActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullView;
	private SysBBSAdapter adapterSysBBS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sys_bbs);
		TitleManager.addView(this, R.string.action_bar_sys_bbs);
		super.onCreate(savedInstanceState);
	}

	private MHandler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			// Called for every reply so the pull-up spinner stops whether or not data arrived.
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {

			case 1000:
				final ArrayList<SysBBS> list = (ArrayList<SysBBS>) msg.obj;
				if (list != null && !list.isEmpty()) {
					// pageIndex here is still the page just requested, since it only grows further
					// down, so a reply for page 1 always replaces the list.
					if (adapterSysBBS == null || pageIndex == 1) {
						initAdapter(list);
						Th.getInstance().addTask(new Thread() {
							@Override
							public void run() {
								super.run();
								myApp.saveObject(list, SysBBS.class
										.getSimpleName());

							}
						});

					} else if (adapterSysBBS.addDataToFooter(list)) {

						adapterSysBBS.notifyDataSetChanged();

					}
					// Example: page 1 returns 20 items, so pageIndex becomes 2 and pull-up stays
					// on; page 2 returns 7, which are appended and loading is switched off.
					if (list.size() < 20) {
						mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						pageIndex++;
						mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
				} else {
					mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
				}

				break;

			case 1001:
				ArrayList<SysBBS> list2 = (ArrayList<SysBBS>) msg.obj;
				initAdapter(list2);
				break;

			default:
				break;
			}
		}
	};

	private void initAdapter(ArrayList<SysBBS> list) {
		adapterSysBBS = new SysBBSAdapter(list, SysBBSActivity.this);
		mPullView.setAdapter(adapterSysBBS);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.sys_bbs_pullview);
		super.initViews();
	}

	@Override
	public void initDatas() {
		super.initDatas();
        mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END );
		// The cache read runs off the main thread and reaches the UI only through the handler.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<SysBBS> list = (ArrayList<SysBBS>) myApp
						.readObject(SysBBS.class.getSimpleName());
				if (list != null) {
					MHandler
							.sendSuccessMsg(1001, list, handler);
				}
			}

		});

		querySysNotice();
		 clearGuide();
		 clearPoint();
	}

	private void clearPoint() {
		// Resets the stored red-point count to 0, then broadcasts code 6 to the main screen.
		PreferencesManager.setInt(this, "sys_bbs_number_red_point", 0);
		BroadcastUtil.bToMain(this, 6);
	}

	private int pageIndex = 1;

	/**
	 * Always sends the current pageIndex with a page size of 20, the same 20 that the handler
	 * compares against.
	 */
	private void querySysNotice() {
		MyJSONObject param = new MyJSONObject();
		param.put("pageIndex", pageIndex);
		param.put("pageNum", 20);
		DataService.querySysNotice(param, this, handler);
	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		mPullView.setOnItemClickListener(this);
		super.initEvents();
	}

	private void clearGuide() {
		PreferencesManager.setBoolean(SysBBSActivity.this, "sys_bbs_new", true);
		BroadcastUtil.bToMain(SysBBSActivity.this, 11);
		BroadcastUtil.bToMainMe(SysBBSActivity.this, 4);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		querySysNotice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are looked up one lower than the list reports, so a tap at position n shows
		// item n-1.
		if (adapterSysBBS != null && position >= 0
				&& position <= adapterSysBBS.getCount()) {
			SysBBS sysbbs = (SysBBS) adapterSysBBS.getItem(position - 1);
			SkipManager.goHTML(sysbbs.redirectUrl, sysbbs.title,
					1, this);
		}
	}

}
