/*
 * Shows a pull-to-refresh list of gift notices, first filled from the local DaoGiftNote cache and
 * then from DataService.querySendGiftNotice. The type field holds the direction of the latest pull
 * (0 for pull-down refresh, 1 for pull-up load more), and both the request builder and the
 * MHandler reply read it. Pull-up first pages through cached rows, using the adapter count as the
 * offset, and asks the server only once the cache returns nothing. Server replies and cached pages
 * both arrive as message 1000, carrying a map with "list" and "isMore".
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
import com.evvozo.driftbottle.adapter.GiftBBSNoteAdapter;
import com.evvozo.driftbottle.db.DaoGiftNote;
import com.evvozo.driftbottle.entity.GiftNote;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftBBSNoteFragment extends BaseFragment2 implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView mPullView;
	private Handler handler;
	/**
	 * The handler reads the current value when a reply arrives, so the latest pull decides how
	 * that reply is merged.
	 */
	private int type = 0;
	private GiftBBSNoteAdapter adapterGiftBBSNote;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gift_bbs_note, container, false);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) fa.findViewById(R.id.gift_bbs_note_pullview);
		super.initViews();
	}


	@Override
	public void initDatas() {
		initHandler();
		// Cached notices are shown before the network reply. If this query returns null, no
		// adapter is made here and the first reply creates it.
		initAdapter(DaoGiftNote.queryAll(0));
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		querySendGiftNotice();
		super.initDatas();
	}

	private void initAdapter(List<GiftNote> list) { 
		if (list != null) {
			adapterGiftBBSNote = new GiftBBSNoteAdapter(list, fa);
			mPullView.setAdapter(adapterGiftBBSNote);
		}
	}

	private void initHandler() {
		handler = new MHandler(fa){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Stops the refresh spinner for every message, not only for code 1000.
				mPullView.onRefreshComplete();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (map != null) {
						if (type == 1) {
							// In the handler only load-more replies change the mode: an isMore of
							// 1 keeps both directions, and any other value leaves only pull-down.
							mPullView.setMode(1 == (Integer)map.get("isMore") ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
						}
						//получать данные
						List<GiftNote> list = (List<GiftNote>) map.get("list");
						if (list != null) {
							if (adapterGiftBBSNote == null) {
								initAdapter(list);
							} else {
								// A refresh reply of 60 or more notices replaces the shown list
								// instead of merging into it. Smaller refresh pages go through
								// addData with type 0.
								if (list.size() >= 60 && type == 0) {
									adapterGiftBBSNote.getList().clear();
								}
								// addData places the items according to type and returns whether
								// anything changed, so the list redraws only then.
								if (adapterGiftBBSNote.addData(type, list)) {
									adapterGiftBBSNote.notifyDataSetChanged();
								}
							}
						}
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


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		type = 0;
		querySendGiftNotice();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		type = 1;
		// The offset equals the number of shown rows. For example, with 20 shown, the cache is
		// read from row 20 onward.
		List<GiftNote> list = DaoGiftNote.queryAll(adapterGiftBBSNote != null ? adapterGiftBBSNote.getCount() : 0);
		if (list == null || list.isEmpty()) {
			querySendGiftNotice();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			// An isMore of 1 keeps pull-up enabled, so the next pull checks the cache again.
			map.put("isMore", 1);
			MHandler.sendSuccessMsg(1000, map, handler);
		}
	}

	/**
	 * информация о запросе与我交互的
	 */
	private void querySendGiftNotice() { 
		MyJSONObject param = new MyJSONObject();
		// recordId comes from the adapter for the current direction and is 0 before any adapter
		// exists. pageNum also depends on type.
		param.put("recordId", adapterGiftBBSNote != null ? adapterGiftBBSNote.getId(type) : 0);
		param.put("type", type);
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		param.put("pageNum", TextManager.getPageNum(type));
		DataService.querySendGiftNotice(param, fa, handler);
	}
}
