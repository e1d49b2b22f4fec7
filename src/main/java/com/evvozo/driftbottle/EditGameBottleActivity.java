/*
 * Reuses the challenge screen of Game_cq_tz as it is, changing only the title text and the closing
 * animation, so its moves, stake and throw behave as there.
 */
package com.evvozo.driftbottle;

import android.widget.TextView;

/**
 * 游戏瓶编辑: the game parameters of SkipManager.goSetGameParameter, thrown like Game_cq_tz's
 * challenge, to the sea (comeType 1000, no userId) or to userId's space (1002). It comes in from
 * the bottom and leaves through the top, like the other bottle editors.
 */
public class EditGameBottleActivity extends Game_cq_tz {

	@Override
	public void initDatas() {
		// Called first because the parent is what fills userId, which the title choice below
		// tests.
		super.initDatas();
		((TextView) findViewById(R.id.action_bar_middle_text)).setText(userId == null ? R.string.games_throw_bottle : R.string.games_challenge_ta);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}
}
