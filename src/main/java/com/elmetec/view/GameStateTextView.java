/*
 * Shows a chat game's state as text. setMsg reads the message's Game and either sets a fixed
 * result string or starts the tick Runnable. tick reposts itself each second while the game's end
 * time is ahead of server time. destoryTimer cancels it, and setMsg and detaching both call it.
 */
package com.elmetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.Msg;

/**
 * State line of a timed guessing game in the chat: while the game waits and its end time
 * (server time) lies ahead it counts the seconds down, then shows "timed out"; a decided game
 * shows its result from the reader's side.
 */
public class GameStateTextView extends TextView {

	private Game game;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Whole seconds left; integer division truncates, so 1500 ms shows 1 and 999 ms
			// already counts as timed out.
			long left = (game.gameEndTime - TextManager.getServerTime()) / 1000;
			if (left > 0) {
				setText(String.format(getResources().getString(R.string.time), left));
				// Re-runs in a second; the chain ends by itself once time runs out.
				postDelayed(this, 1000);
			} else {
				setText(R.string.game_msg_result_time_out);
			}
		}
	};

	public GameStateTextView(Context context) {
		super(context);
	}

	public GameStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameStateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMsg(Msg chatMsg, Context context) {
		// Stops an earlier message's countdown so it cannot keep writing into this view.
		destoryTimer();
		game = chatMsg.msgContent.game;
		// True only when the current user is the message's receiver; a null receiver counts as the
		// sender's view.
		boolean receive = chatMsg.msgReceiver != null
				&& TextUtils.equals(UserManager.getInstance(context).getCurrentUserId(), chatMsg.msgReceiver.getUserId());
		switch (game.gameState) {
		case Game.GAME_STATE_REFUSE:
			setText(receive ? R.string.game_result_refuse_your : R.string.game_result_refuse_my);
			break;
		case Game.GAME_STATE_RECEIVED_SHU:
			// The receiver sees the opposite outcome string: for SHU the receiver gets the ying
			// text and the sender the shu text, and YING is the reverse.
			setText(receive ? R.string.game_result_received_ying : R.string.game_result_received_shu);
			break;
		case Game.GAME_STATE_RECEIVED_PING:
			setText(R.string.game_result_received_ping);
			break;
		case Game.GAME_STATE_RECEIVED_YING:
			setText(receive ? R.string.game_result_received_shu : R.string.game_result_received_ying);
			break;
		case Game.GAME_STATE_UNLOOKED:
			setText(R.string.game_result_received_unlooked);
			break;
		default:
			// Every other state is treated as waiting: tick runs once right away and shows either
			// the countdown or the timed-out text.
			tick.run();
			break;
		}
	}

	public void destoryTimer() {
		removeCallbacks(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the countdown so no callbacks stay queued after the view is detached.
		destoryTimer();
		super.onDetachedFromWindow();
	}
}
