/*
 * Shows a finished guessing game to the challenger. initDatas reads the GameOpponentModel extra,
 * fills in head, name and stake, then calls showGame, the hook Game_Cq_Yz overrides to ask for an
 * answer. resultText and moveName are static, so the answering screen formats the same content
 * from the other side.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;

/**
 * 猜拳结果: the challenger's view of a game the other side has answered (from the chat's game
 * message or the game messages). The GameOpponentModel holds the other side and the game's
 * content "challenger moves_answerer moves".
 */
public class Game_Cq_Activity extends BaseActivity {

	/**
	 * Set in initDatas from the intent and used by onClick and subclasses, so the extra must be
	 * present.
	 */
	protected GameOpponentModel model;
	protected TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_cq);
		TitleManager.addView(this, null, R.string.games_close, -1, R.string.games_title, null, -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mResult = (TextView) findViewById(R.id.game_cq_result);
		super.initViews();
	}

	@Override
	public void initDatas() {
		model = (GameOpponentModel) getIntent().getSerializableExtra("GameOpponentModel");
		ImageManager.displayPortrait(model.getHeadImg(), (ImageView) findViewById(R.id.game_cq_head));
		((TextView) findViewById(R.id.game_cq_name)).setText(model.getNickName());
		((TextView) findViewById(R.id.game_cq_money)).setText(getString(R.string.games_stake_money, model.getMoney()));
		showGame();
		super.initDatas();
	}

	/** The challenger sees the result at once and may challenge again. */
	protected void showGame() {
		findViewById(R.id.game_cq_sure).setVisibility(View.GONE);
		findViewById(R.id.game_cq_again).setVisibility(View.VISIBLE);
		mResult.setText(resultText(getResources(), model.getContent(), true));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_bar_left_text) {
			finish();
		} else if (id == R.id.game_cq_again) {// 再来一局：向对方发起挑战
			SkipManager.goGame_cq_tz(model, this);
			finish();
		}
	}

	/**
	 * The three rounds and the result of "a|b|c_x|y|z" (challenger's moves first) for one side, or
	 * the waiting text while the game has no answer yet.
	 */
	static String resultText(Resources rs, String content, boolean challenger) {
		// -1 means there is no answer half yet. Any other state expects three moves on each side
		// of the underscore.
		int state = Msg.getGameStateByGameContent(content);
		if (state == -1) {
			return rs.getString(R.string.game_msg_result_wait);
		}
		String[] sides = content.split("_");
		// challenger picks which half is mine: for "0|1|2_1|1|0" the challenger gets 0|1|2 and the
		// answerer 1|1|0.
		String[] mine = sides[challenger ? 0 : 1].split("\\|");
		String[] theirs = sides[challenger ? 1 : 0].split("\\|");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			sb.append(rs.getString(R.string.games_round_result, i + 1, moveName(rs, mine[i]), moveName(rs, theirs[i]))).append('\n');
		}
		// 5: the challenger won, 3: the answerer won, 4: a draw
		int result = state == 4 ? R.string.game_result_received_ping
				: (state == 5) == challenger ? R.string.game_result_received_ying : R.string.game_result_received_shu;
		// With state 5 the challenger sees the win text and the answerer the loss text; state 3
		// gives the reverse, and 4 gives both the draw.
		return sb.append(rs.getString(result)).toString();
	}

	private static String moveName(Resources rs, String move) {
		// Only "0", "1" or "2" map to a move name; "01" passes indexOf but fails the length check,
		// and any other text is shown as it came.
		int k = "012".indexOf(move);
		return move.length() == 1 && k >= 0 ? rs.getString(Game_cq_tz.MOVE_NAMES[k]) : move;
	}
}
