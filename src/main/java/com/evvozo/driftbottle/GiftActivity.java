/*
 * Shows a pull-to-refresh list of gifts in one of three modes picked by the "intent_extra_branch"
 * extra: the gift-note mode lists gifts the user sent, and the other modes use the need-answer
 * gift log query. Setup fills the list from the local gift table and then asks the server. Pulling
 * up loads the next local page and goes to the server only when the table has nothing more. Local
 * and server results both reach one handler as message 1000 with a map of "list" and "isMore", and
 * the shared field type tells the handler whether to replace or append.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.GiftAdapter2;
import com.evvozo.driftbottle.db.DaoGift;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GiftActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	// 礼物信箱
	public static final int INTENT_BRANCH_GIFTBOX = 1;
	// 谢谢礼物
	public static final int INTENT_BRANCH_NO_THANKS = 2;
	// 礼物笺
	public static final int INTENT_BRANCH_GIVE_GIFT_NOTE = 3;

	private PullToRefreshListView mPullView;
	private ListView mListView;
	private GiftAdapter2 adapterGift;

	private int branch;

	/**
	 * Every reply first ends the refresh animation. On a pull-up load (type 1), isMore 1 keeps
	 * pull-from-end on and any other value disables pulling. If no adapter exists yet, the list
	 * becomes its data. A reply of 60 or more gifts while type is 0 clears the current rows first.
	 * addData gets 0 or 1 from type, and the view redraws only when it reports a change.
	 */
	private MHandler handler = new MHandler(this) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullView.onRefreshComplete();

			switch (msg.what) {
			case 1000:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					if (type == 1) {
						int isMore = (Integer) map.get("isMore");
						if (1 == isMore) {
							mPullView.setMode(Mode.PULL_FROM_END);
						} else {
							mPullView.setMode(Mode.DISABLED);
						}
					}
					List<Gift> list = (List<Gift>) map.get("list");
					if (list != null) {
						if (adapterGift == null) {
							initAdapter(list);
						} else {
							if (list.size() >= 60
									&& type == 0) {
								adapterGift.getList().clear();
							}
							boolean result = false;
							if (type == 0) {
								result = adapterGift.addData(list,0);
							} else {
								result = adapterGift.addData(list,1);
							}
							if (result) {
								adapterGift.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}

		}

	};

	/**
	 * 0 during the first load. The first pull-up sets it to 1 and nothing here resets it, so later
	 * server queries also send type 1.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {

		mPullView = (PullToRefreshListView) findViewById(R.id.lv_gift);
		mListView = mPullView.getRefreshableView();

		super.initViews();
	}

	@Override
	public void initDatas() {

		// A missing extra gives -1, which takes the no-thanks title and local query mode 0, just
		// as branch 2 does.
		branch = getIntent().getIntExtra("intent_extra_branch", -1);
		if (branch == INTENT_BRANCH_GIFTBOX) {
			TitleManager.addView(this, R.string.action_bar_title_gift_activity);
		} else if (branch == INTENT_BRANCH_GIVE_GIFT_NOTE) {
			TitleManager.addView(this, R.string.action_bar_give_sb_gift_note);
		} else {
			TitleManager.addView(this, R.string.action_bar_title_no_thanks_gift);
		}

		List<Gift> list;
		if (branch == INTENT_BRANCH_GIVE_GIFT_NOTE) {
			// The first argument is the start index. The second is 1 for sent gift notes and 0
			// otherwise.
			list = DaoGift.queryAll(0, 1);
		} else {
			list = DaoGift.queryAll(0, 0);
		}
		initAdapter(list);

		// This runs with type still 0, so giftUId comes from getGiftUId(0) on the locally loaded
		// first page.
		queryGiveGiftLog();
		mPullView.setMode(Mode.PULL_FROM_END);

		// 小叮当说谢谢礼物
		if (branch == INTENT_BRANCH_GIFTBOX
				|| INTENT_BRANCH_NO_THANKS == branch) {
			// Only the gift box and no-thanks branches send this broadcast.
			BroadcastUtil.bToConversation("99999999", GiftActivity.this,
					2);
		}

		super.initDatas();

	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		super.initEvents();
	}

	/**
	 * A null list leaves adapterGift null. queryGiveGiftLog then sends giftUId 0, and the handler
	 * builds the adapter from the first server list.
	 */
	private void initAdapter(List<Gift> list) {
		if (list != null) {
			adapterGift = new GiftAdapter2(list, this);
			adapterGift.setBranch(branch);
			mListView.setAdapter(adapterGift);
		}
	}

	/**
	 * Parameters follow type: a giftUId from the adapter (0 without one) and a page number. The
	 * non-note branches also send an updateTime read from a preference key ending in the current
	 * user id. Replies reach the handler.
	 */
	private void queryGiveGiftLog() {

		MyJSONObject param = new MyJSONObject();
		param.put("type", type);
		param.put("giftUId", adapterGift != null ? adapterGift.getGiftUId(type)
				: 0);
		param.put("pageNum", TextManager.getPageNum(type));

		if (branch == INTENT_BRANCH_GIVE_GIFT_NOTE) {
			DataService.queryMySendGiftList(param, this, handler);
		} else {
			param.put("updateTime", PreferencesManager.getLong(this,
					"query_need_answer_gift_log_update_time"
							+ UserManager.getInstance().getCurrentUserId()));
			DataService.queryNeedAnswerGiftLog(param, this, handler);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 12 with RESULT_OK, a Gift holding only the returned giftUId goes to
		// remove, and the list redraws only if remove reports a change.
		if (adapterGift != null && data != null
				&& requestCode == 12
				&& resultCode == Activity.RESULT_OK) {
			Gift gift = new Gift();
			gift.giftUId = data.getStringExtra("giftUId");
			if (adapterGift.remove(gift)) {
				adapterGift.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Set before any query so the handler appends rows and honours isMore.
		type = 1;

		// The local page starts after the rows already shown. For example, 20 rows give start
		// index 20.
		int startIndex=0;
		if(adapterGift != null){
			startIndex=adapterGift.getCount();
		}
		// 先从数据库查找，没有再请求服务器
		List<Gift> list;
		if (branch == INTENT_BRANCH_GIVE_GIFT_NOTE) {
			list = DaoGift.queryAll( startIndex, 1);
		} else {
			list = DaoGift.queryAll( startIndex, 0);
		}

		// With no local rows the server is asked. Otherwise a success message is built locally
		// with isMore 1, so pull-up stays enabled.
		if (list == null || list.isEmpty()) {
			queryGiveGiftLog();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			map.put("isMore", 1);
			MHandler.sendSuccessMsg(1000, map, handler);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only gift-note rows react, opening the vzone of the row's userInfo user id.
		if (branch == INTENT_BRANCH_GIVE_GIFT_NOTE) {
			Gift mm = (Gift) parent.getItemAtPosition(position);
			SkipManager.goVzone(this, mm.userInfo.getUserId() );
		}
	}

}
