/*
 * Shows the gift ranking as a pull-up list, seeded from the DaoGiftTop cache and refreshed from
 * DataService.giftTop in pages of 20. A non-empty first page from the server (type 0, code 1000)
 * replaces the cached rows. Later pages are appended at the footer and also saved. Pull-up reads
 * further cached rows first, posting them as code 1001, and requests the server only when the
 * cache is empty. The mFreshen view appears when nothing is displayed, and clicking it restarts
 * loading from the first page.
 */
package com.evvozo.driftbottle.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.GiftBBSTopAdapter;
import com.evvozo.driftbottle.db.DaoGiftTop;
import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 送礼PK排行榜帖子Fragment
 * 
 */

public class GiftBBSTopFragment extends BaseFragment2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullView;
	private Handler handler;
	/**
	 * Retry view, made visible when the list would otherwise show no rows.
	 */
	private View mFreshen;
	private int type = 0;
	private GiftBBSTopAdapter adapterGiftBBSTop;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gift_bbs_top, container, false);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) fa.findViewById(R.id.gift_bbs_top_pullview);
		mFreshen = fa.findViewById(R.id.gift_bbs_top_freshen);
		
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		initHandler();
		List<GiftTop> list = DaoGiftTop.queryAll(0);
		initAdapter(list);
		giftTop();
		super.initDatas();
	}
	
	/**
	 * Запрос обновляет рейтинг
	 */
	private void giftTop() { 
		MyJSONObject param = new MyJSONObject();
		// A value of 0 asks for the first page. A pull-up continues after the adapter's footer
		// record.
		int recordId = 0;
		if (adapterGiftBBSTop != null) {
			if (type == 0) {
				recordId = 0;
			} else {
				recordId = adapterGiftBBSTop.getFooterRecordId();
			}
		}
		param.put("recordId", recordId);
		param.put("pageNum", 20);
		// Sends the stored update time for the current user, read under a key that appends the
		// user id.
		param.put("updateTime", PreferencesManager.getLong(fa, "gift_top_updatetime" + UserManager.getInstance().getCurrentUserId()));
		DataService.giftTop(param, fa, handler);
	}
	
	private void initHandler() {
		handler = new MHandler(fa){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				mPullView.onRefreshComplete();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
				case 1001:
					List<GiftTop> list = (List<GiftTop>) msg.obj;
					if (list != null) {
						// With no adapter, or on a refresh, the list is rebuilt from this page.
						// initAdapter ignores an empty page, so the previous adapter stays.
						if (adapterGiftBBSTop == null || type == 0) {
							initAdapter(list);
							// The cache is cleared only for a non-empty server page, so an empty
							// reply keeps the old rows. The save below then refills the cache with
							// this page.
							if (!list.isEmpty() && msg.what == 1000) {
								DaoGiftTop.deleteAll();
							}
							if (adapterGiftBBSTop == null || adapterGiftBBSTop.getCount() == 0) {
								mFreshen.setVisibility(View.VISIBLE);
							}
						} else {
							if (adapterGiftBBSTop.addFooter(list)) {
								adapterGiftBBSTop.notifyDataSetChanged();
							}
							// A short server page ends paging: for example, 12 items against the
							// requested 20 disables pulling. Cached 1001 pages stop it only when
							// empty.
							if (list.isEmpty() || (msg.what == 1000 && 
									list.size() < 20)) {
								mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						}
						// Code 1001 pages were read from the cache, so they are not stored a
						// second time.
						if (msg.what != 1001) {
							DaoGiftTop.save(list);
						}
					}
					break;
				case 4000:
					// For code 4000 the retry view appears only when there is no adapter, or when
					// a refresh left zero rows.
					if (adapterGiftBBSTop == null || (type == 0 && adapterGiftBBSTop.getCount() == 0)) {
						mFreshen.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		super.initEvents();
	}
	

	
	private void initAdapter(List<GiftTop> list) { 
		if (!list.isEmpty()) {
			adapterGiftBBSTop = new GiftBBSTopAdapter(list, fa);
			mPullView.setAdapter(adapterGiftBBSTop);
			// Once data is shown, only pull-up is allowed, and onPullDownToRefresh does nothing.
			mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		type = 1;
		// Uses the displayed row count as the cache offset.
		List<GiftTop> list = DaoGiftTop.queryAll(adapterGiftBBSTop.getCount());
		if (list == null || list.isEmpty()) {
			giftTop();//Нет полученных данных, будет отправлен запрос
		} else {
			MHandler.sendSuccessMsg(1001, list, handler);
		}
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_bbs_top_freshen:
			mFreshen.setVisibility(View.GONE);
			// Resetting type makes the request ask for the first page and makes the reply rebuild
			// the list.
			type = 0;
			giftTop();
			break;
		}
	}
	
	
	
}
