/*
 * Lists guessing-game notices. The adapter is first filled from the local DaoGameNotify cache, and
 * queryGameNotice then asks the server. Pulling up pages older rows, taken from the cache while it
 * has any and otherwise from the server. Both sources end in the same handler, which merges rows
 * according to type. A look-result tap opens Game_Cq_Activity and marks the notice looked at on
 * the server, in the cache and on screen.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.GameMsgAdapter;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GameNotify;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.evvozo.driftbottle.model.QueryGameMsgBModel;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 猜拳消息: the guessing-game notices (bottle type 4009), from the database first, then from the
 * server, like FGIRecordActivity. A notice whose result is not looked at yet opens it.
 */
@SuppressLint("HandlerLeak")
public class GameMsgActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private GameMsgAdapter adapterMsg;
	private ListView mListView;
	private PullToRefreshListView mPullView;
	/**
	 * 0 for the first load; the first pull-up sets it to 1 and nothing resets it. It picks the
	 * page size, the server's query type, whether isMore is honoured and where new rows go.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_msg);
		TitleManager.addView(this, R.string.games_msg_title);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.game_msg_pullview);
		mListView = mPullView.getRefreshableView();
		super.initViews();
	}

	@Override
	public void initDatas() {
		initAdapter(DaoGameNotify.queryAll(0, BottleInfo.BOTTLE_TYPE_GAME));
		queryGameNotice();
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		super.initDatas();
	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		super.initEvents();
	}

	/**
	 * A null list leaves adapterMsg null, so the next server reply builds the adapter instead of
	 * merging.
	 */
	private void initAdapter(List<GameNotify> list) {
		if (list != null) {
			adapterMsg = new GameMsgAdapter(list, this);
			mListView.setAdapter(adapterMsg);
		}
	}

	private void queryGameNotice() {
		MyJSONObject param = new MyJSONObject();
		String mySelfId = UserManager.getInstance(this).getCurrentUserId();
		param.put("userId", mySelfId);
		boolean isLoading = adapterMsg == null || adapterMsg.getList().isEmpty();
		// The adapter's last bUId is the paging anchor; "0" is sent while no adapter exists.
		param.put("bUId", adapterMsg == null ? "0" : adapterMsg.getLastBUId());
		param.put("pageNum", TextManager.getPageNum(type));
		param.put("type", type);
		param.put("bottleType", BottleInfo.BOTTLE_TYPE_GAME);
		// The stored update time is keyed by user id, so each account keeps its own value.
		param.put("updateTime", PreferencesManager.getLong(this, "query_game_result_list_update_time" + mySelfId));
		DataService.queryGameNotice(param, isLoading, this, handler);
	}

	private MHandler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Done for every message, failures included, before any early return, so the pull
			// indicator never stays spinning.
			mPullView.onRefreshComplete();
			if (msg.what != 1000) {
				return;
			}
			QueryGameMsgBModel baseModel = (QueryGameMsgBModel) msg.obj;
			if (baseModel == null) {
				showToast(R.string.toast_error);
				return;
			}
			if (type == 1) {
				// Only paging replies may stop further pull-ups; the first load keeps the
				// PULL_FROM_END set in initDatas.
				mPullView.setMode(1 == baseModel.isMore ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
			}
			List<GameNotify> list = baseModel.gameResultList;
			if (list == null) {
				return;
			}
			if (adapterMsg == null) {
				initAdapter(list);
			} else {
				// A first-load reply of 60 or more rows replaces the shown rows instead of joining
				// them: 60 notices clear the list first, 59 are merged.
				if (list.size() >= 60 && type == 0) {
					adapterMsg.getList().clear();
				}
				// Passes 0 for the first load and 1 for paging, and redraws only when addData
				// reports true.
				if (adapterMsg.addData(list, type == 0 ? 0 : 1)) {
					adapterMsg.notifyDataSetChanged();
				}
			}
		}
	};

	/** 查看结果: the challenger looks at the answered game, which is then marked as looked at. */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.listitem_game_look_result) {
			return;
		}
		// The button sits inside a row, so the row comes from getPositionForView minus the header
		// count.
		GameNotify notify = adapterMsg.getItem(mListView.getPositionForView(v) - mListView.getHeaderViewsCount());
		GameOpponentModel model = new GameOpponentModel();
		model.setUserId(notify.userId);
		model.setNickName(notify.nickName);
		model.setHeadImg(notify.headImg);
		model.setBottleId(notify.bottleId);
		model.setContent(notify.content);
		model.setMoney(notify.money);
		Intent intent = new Intent(this, Game_Cq_Activity.class);
		intent.putExtra("GameOpponentModel", model);
		intent.putExtra("bUId", notify.bUId);
		startActivity(intent);

		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("bUId", notify.bUId);
		param.put("state", DataService.UPDATE_GAME_STATE_LOOK);
		param.put("bottleId", notify.bottleId);
		// Sent with a plain main-thread Handler, so the reply is not acted on; the local state and
		// the list change at once.
		DataService.updateGameState(param, -1, this, new Handler(getMainLooper()));
		notify.state = GameNotify.STATE_LOOKED;
		DaoGameNotify.updateState(notify);
		adapterMsg.notifyDataSetChanged();
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		type = 1;
		// The cache is offset by the rows already shown. Cached rows are wrapped in a reply with
		// isMore 1 so the same handler merges them, and only an empty cache falls back to the
		// server.
		List<GameNotify> list = DaoGameNotify.queryAll(adapterMsg == null ? 0 : adapterMsg.getCount(), BottleInfo.BOTTLE_TYPE_GAME);
		if (list == null || list.isEmpty()) {
			queryGameNotice();
		} else {
			QueryGameMsgBModel baseModel = new QueryGameMsgBModel();
			baseModel.isMore = 1;
			baseModel.gameResultList = list;
			MHandler.sendSuccessMsg(1000, baseModel, handler);
		}
	}
}
