/*
 * Shows the logged-in user's game record totals. initDatas registers the refresh receiver, sends a
 * conversation broadcast and queries DataService. The 1000 reply fills the three text views. A
 * broadcast on ACTION repeats the query, and taps on the two game rows open their record lists.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

/**
 * 游戏记录: the total, guessing-game and timed-game records (queryGameTotalRecord), leading to
 * their lists; the game conversation opens it. BroadcastUtil.bToGameRecord refreshes it.
 */
@SuppressLint("HandlerLeak")
public class GameRecordActivity extends BaseActivity {

	public static final String ACTION = GameRecordActivity.class.getName();

	/**
	 * mTotal shows the total record; the other two show a label followed by the guessing-game or
	 * timed-game record.
	 */
	private TextView mTotal, mMora, mTimeMora;

	private MHandler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// The reply map holds strings. totalRecord is shown as is, while the other two go
				// through nonNull, so a missing one leaves only its label.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				mTotal.setText((String) map.get("totalRecord"));
				// Each line is its label, two spaces, then the record text.
				mMora.setText(getString(R.string.games_title) + "  " + nonNull(map.get("moraRecord")));
				mTimeMora.setText(getString(R.string.dialog_action_sheet_fg) + "  " + nonNull(map.get("timeMoraRecord")));
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			queryRecord();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_record);
		TitleManager.addView(this, R.string.games_record_title);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mTotal = (TextView) findViewById(R.id.game_record_total);
		mMora = (TextView) findViewById(R.id.game_record_mora);
		mTimeMora = (TextView) findViewById(R.id.game_record_time_mora);
		super.initViews();
	}

	@Override
	public void initDatas() {
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		// 游戏会话的未读数清零
		BroadcastUtil.bToConversation("99999912", this, 2);
		queryRecord();
		super.initDatas();
	}

	private void queryRecord() {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		DataService.queryGameTotalRecord(param, this, handler);
	}

	/**
	 * null becomes an empty string. Any non-null value must be a String, or the cast throws
	 * ClassCastException.
	 */
	private static String nonNull(Object s) {
		return s == null ? "" : (String) s;
	}

	@Override
	public void onClick(View v) {
		// Only these two rows react to clicks; other clicks are ignored.
		if (v.getId() == R.id.game_record_mora) {
			SkipManager.goGameMsg(this);
		} else if (v.getId() == R.id.game_record_time_mora) {
			SkipManager.goFGIRecord(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
