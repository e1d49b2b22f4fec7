/*
 * Lets the challenged player answer. showGame builds the three round pickers in place of the
 * result, and the confirm button sends the joined content to the server. On success (1001) the
 * handler shows the result from the answerer's side, updates and broadcasts the stored chat
 * message, returns the row position to the caller and asks the record screen to refresh.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

/**
 * 应战: answers the challenge of the GameOpponentModel (a fished game bottle or a chat game
 * message, "msg") with three moves. The answer joins the challenger's moves as
 * "challenger_answerer" and goes to gameResultNotice; the chat message then shows the result.
 */
@SuppressLint("HandlerLeak")
public class Game_Cq_Yz extends Game_Cq_Activity {

	private RadioGroup[] mRounds;
	/**
	 * Set just before the request and read by the handler, so the result shown is exactly what was
	 * sent.
	 */
	private String content;

	private MHandler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				findViewById(R.id.game_cq_rounds).setVisibility(View.GONE);
				findViewById(R.id.game_cq_sure).setVisibility(View.GONE);
				findViewById(R.id.game_cq_again).setVisibility(View.VISIBLE);
				mResult.setText(resultText(getResources(), content, false));
				// The msg extra is optional; without a game payload, only the screen update, the
				// result and the record broadcast follow.
				Msg chatMsg = (Msg) getIntent().getSerializableExtra("msg");
				if (chatMsg != null && chatMsg.msgContent != null && chatMsg.msgContent.game != null) {
					chatMsg.msgContent.game.content = content;
					chatMsg.msgContent.game.gameState = Msg.getGameStateByGameContent(content);
					DaoMsg.updateMsgGameState(chatMsg);
					BroadcastUtil.bToChat(chatMsg, 2, Game_Cq_Yz.this);
				}
				setResult(RESULT_OK, new Intent().putExtra("position", model.getPosition()));
				BroadcastUtil.bToGameRecord(Game_Cq_Yz.this);
			}
		}
	};

	@Override
	protected void showGame() {
		mRounds = Game_cq_tz.addRounds(this, (LinearLayout) findViewById(R.id.game_cq_rounds));
	}

	@Override
	public void onClick(View v) {
		// Every other click, such as close or rematch, goes to the parent.
		if (v.getId() != R.id.game_cq_sure) {
			super.onClick(v);
			return;
		}
		String moves = Game_cq_tz.getMoves(mRounds);
		if (moves == null) {
			showToast(R.string.games_pick_all);
			return;
		}
		// The challenger's moves come first: "0|1|2" answered with "2|2|1" is sent as
		// "0|1|2_2|2|1".
		content = model.getContent() + "_" + moves;
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("bottleId", model.getBottleId());
		param.put("gameId", getIntent().getStringExtra("gameId"));
		param.put("money", model.getMoney());
		param.put("content", content);
		DataService.gameResultNotice(param, this, handler);
	}
}
