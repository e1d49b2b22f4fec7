/*
 * Builds a guessing-game challenge. initViews adds the stake buttons from MONEYS and three round
 * pickers, and initDatas reads the target and comeType. The send button collects moves and stake
 * and throws the bottle. On success (1001) the handler returns the new bottleId, stake and moves
 * to the caller and closes. addRounds and getMoves are shared with Game_Cq_Yz, so both sides
 * encode moves the same way.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.elmetec.manager.TitleManager;
import com.elmetec.net.DataService;

/**
 * 猜拳挑战: the stake and three moves ("a|b|c", 0 stone, 1 scissors, 2 cloth) thrown as a game
 * bottle. comeType 1001 (from chat) returns bottleId, eachGameMoney and eachGameInfo to the chat,
 * which sends them as a game message; 1002 challenges userId (or the GameOpponentModel's user).
 */
@SuppressLint("HandlerLeak")
public class Game_cq_tz extends BaseActivity {

	/**
	 * Stake choices in scallops, shown in this order; each button carries its value as an Integer
	 * tag.
	 */
	static final int[] MONEYS = { 10, 50, 100, 200 };
	/**
	 * A move's digit is its index here, so reordering would change what stored game contents mean.
	 */
	static final int[] MOVE_NAMES = { R.string.fgi_finger_stone, R.string.fgi_finger_scissors, R.string.fgi_finger_cloth };

	private RadioGroup mMoney;
	private RadioGroup[] mRounds;
	protected String userId;
	protected int comeType;
	private String moves;
	/**
	 * moves and money are kept from the send, so the success handler returns what was actually
	 * thrown.
	 */
	private int money;

	private MHandler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {// 扔出成功，返回瓶子
				showToast(R.string.games_sent);
				Intent data = new Intent();
				data.putExtra("bottleId", (String) msg.obj);
				data.putExtra("eachGameMoney", money);
				data.putExtra("eachGameInfo", moves);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_cq_tz);
		TitleManager.addView(this, R.string.games_title);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mMoney = (RadioGroup) findViewById(R.id.game_cq_tz_money);
		for (int m : MONEYS) {
			RadioButton b = new RadioButton(this);
			b.setText(m + getString(R.string.scallop_str));
			b.setTag(m);
			mMoney.addView(b);
		}
		// The first stake, 10, is checked at start, so send always finds a checked stake.
		mMoney.check(mMoney.getChildAt(0).getId());
		mRounds = addRounds(this, (LinearLayout) findViewById(R.id.game_cq_tz_rounds));
		super.initViews();
	}

	@Override
	public void initDatas() {
		userId = getIntent().getStringExtra("userId");
		comeType = getIntent().getIntExtra("comeType", DataService.throwGameBottle_nor);
		GameOpponentModel model = (GameOpponentModel) getIntent().getSerializableExtra("GameOpponentModel");
		// An empty or missing userId extra falls back to the opponent model's user.
		if (TextUtils.isEmpty(userId) && model != null) {
			userId = model.getUserId();
		}
		super.initDatas();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_cq_tz_send) {
			moves = getMoves(mRounds);
			if (moves == null) {
				showToast(R.string.games_pick_all);
				return;
			}
			money = (Integer) findViewById(mMoney.getCheckedRadioButtonId()).getTag();
			MyJSONObject param = new MyJSONObject();
			// The sender comes from the visitUserId extra; targetUserId stays null for a sea throw
			// without a target.
			param.put("userId", getIntent().getStringExtra("visitUserId"));
			param.put("targetUserId", userId);
			param.put("money", money);
			param.put("content", moves);
			param.put("comeType", comeType);
			param.put("bottleType", BottleInfo.BOTTLE_TYPE_GAME);
			DataService.throwGameBottle2(param, this, handler);
		}
	}

	/** Three rounds of stone, scissors and cloth, each a RadioGroup whose buttons carry the move. */
	static RadioGroup[] addRounds(Activity a, LinearLayout root) {
		RadioGroup[] rounds = new RadioGroup[3];
		for (int i = 0; i < rounds.length; i++) {
			TextView label = new TextView(a);
			label.setText(a.getString(R.string.games_round, i + 1));
			root.addView(label);
			rounds[i] = new RadioGroup(a);
			rounds[i].setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < MOVE_NAMES.length; j++) {
				RadioButton b = new RadioButton(a);
				b.setText(MOVE_NAMES[j]);
				// Tags are the strings "0", "1" and "2", which getMoves joins and moveName reads
				// back.
				b.setTag(String.valueOf(j));
				rounds[i].addView(b);
			}
			root.addView(rounds[i]);
		}
		return rounds;
	}

	/** "a|b|c", or null while a round has no move. */
	static String getMoves(RadioGroup[] rounds) {
		StringBuilder sb = new StringBuilder();
		for (RadioGroup g : rounds) {
			// With nothing checked the id is -1, the lookup gives null, and the whole result
			// becomes null.
			View b = g.findViewById(g.getCheckedRadioButtonId());
			if (b == null) {
				return null;
			}
			// The separator goes before every move but the first: picks 0, 2, 1 give "0|2|1".
			sb.append(sb.length() > 0 ? "|" : "").append(b.getTag());
		}
		return sb.toString();
	}
}
