/*
 * Entry screen for games: it reads an optional target userId from the intent and routes the start,
 * messages and record buttons to their SkipManager screens. The start button's label and the
 * comeType passed on both follow whether userId is null.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;

/**
 * 游戏: with a userId, challenges that player; without, throws a game bottle into the sea. Also
 * leads to the game messages and the game record.
 */
public class GameActivity extends BaseActivity {

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game);
		TitleManager.addView(this, R.string.label_game);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initDatas() {
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.game_start)).setText(userId == null ? R.string.games_throw_bottle : R.string.games_challenge_ta);
		super.initDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_start:
			// A missing extra gives null, which picks the sea throw (1000); any userId, even an
			// empty one, picks the challenge (1002).
			SkipManager.goSetGameParameter(userId, UserManager.getInstance(this).getCurrentUserId(),
					userId == null ? 1000 : 1002, -1, this);
			break;
		case R.id.game_msg:
			SkipManager.goGameMsg(this);
			break;
		case R.id.game_record:
			SkipManager.goGameRecord(this);
			break;
		default:
			break;
		}
	}
}
