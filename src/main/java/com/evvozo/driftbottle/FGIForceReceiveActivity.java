/*
 * Prompt shown when an invisible-friend game invitation has to be answered. If
 * GameFGIStartActivity is already active it closes at once. Otherwise it shows both portraits and
 * one of two texts chosen by the bottle's createState. Pressing OK asks the server for the game's
 * current state, then either reports a timeout or opens the game start screen with a chat message,
 * building one from the bottle when none comes back. Back is ignored, so only the close and OK
 * buttons leave.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

/**
 * 隐形好友游戏强制接收页面
 */
public class FGIForceReceiveActivity extends BaseActivity {

	public static final String PARAMS = "PARAMS1";
	/**
	 * Log tag built from the class name.
	 */
	private String tag = FGIForceReceiveActivity.class.getSimpleName();

	private GameBottleInfo fgiBottle;

	protected void onCreate(Bundle savedInstanceState) {
		MyApplication myapp = MyApplication.getApp();
		super.onCreate(savedInstanceState);
		// Checked after super.onCreate so a second game screen is not stacked over a running one.
		if (myapp.isActivate(GameFGIStartActivity.class)) {
			finish();
		} else {
			fgiBottle = (GameBottleInfo) getIntent().getSerializableExtra(PARAMS);
			User mySelf = UserManager.getInstance().getCurrentUser();
			// When there is no user or no bottle, no layout is set and the screen stays blank
			// until closed.
			if (mySelf != null) {
				if (fgiBottle != null) {
					LogUtil.e(tag, "fgibottle==============" + fgiBottle.bottleId + "============" + fgiBottle.playNum);
					// 初始化控件
					setContentView(R.layout.activity_fgi_force_receive);
					ImageView mYourPortrait = (ImageView) findViewById(R.id.fgi_force_receive_your_portrait);
					ImageView mMyPortrait = (ImageView) findViewById(R.id.fgi_force_receive_my_portrait);
					ImageManager.displayPortrait(mySelf.getTempHeadImg(), mMyPortrait);
					ImageManager.displayPortrait(fgiBottle.receiveUserInfo.getHeadImg(), mYourPortrait);
					TextView mContent = (TextView) findViewById(R.id.fgi_force_receive_text);
					TextView mSure = (TextView) findViewById(R.id.fgi_force_receive_ok);
					// createState 2 selects the alternate text and button label.
					if (fgiBottle.createState == 2) {
						mContent.setText(R.string.fgi_force_receive_text2);
						mSure.setText(R.string.fgi_now_start_game2);
					} else {
						mContent.setText(R.string.fgi_force_receive_text);
						mSure.setText(R.string.fgi_now_start_game);
					}
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fgi_force_receive_close:
			finish();
			break;
		case R.id.fgi_force_receive_ok:
			// 重新查询对方游戏状态
			MyJSONObject param = new MyJSONObject();
			// Uses the bottle read in onCreate, which is only set when no game screen was active.
			param.put("bottleId", fgiBottle.bottleId);
			param.put("bottleType", "4016");
			DataService.queryTimeGameState(3, param, this, new MHandler(this) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1000:
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map != null) {
							Object obj = map.get("gameBottleInfo");
							if (obj != null) {
								GameBottleInfo bottle = (GameBottleInfo) obj;
								// 游戏邀请已超时
								if (bottle.createState == 4 || bottle.receiveState == 4) {
									To.show(R.string.toast_game_result_fgi_invite_time_out);
									finish();
									return;
								}
								Msg chatMsg = (Msg) map.get("chatMsg");
								// When no chat message comes back, one is built whose game is
								// filled in from the returned bottle, so the start screen always
								// gets a message.
								if (chatMsg == null) {
									chatMsg = new Msg();
									Msg.MsgContent msgContent = chatMsg.new MsgContent();
									Game game = new Game();
									msgContent.game = game;
									chatMsg.msgContent = msgContent;
									Msg.updateGameByGameBottleInfo(bottle, game);
								}
								SkipManager.goGameFGIStart(chatMsg, 3, FGIForceReceiveActivity.this);
								finish();
							}
						}
						break;
					}
				}
			});

			break;
		}
	}

	@Override
	public void onBackPressed() {
	}

}
