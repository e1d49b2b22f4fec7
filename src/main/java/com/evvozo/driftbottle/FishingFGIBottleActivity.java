/*
 * Shows a picked-up competition bottle with its stake in 扇贝 and lets the logged-in user accept it
 * or throw it back. initDatas reads the BottleInfo from the PARAMS1 extra and styles the screen,
 * and a guest is sent straight back. Accepting posts the receive-challenge state. On a good reply
 * it builds a game message of type 5016 for bottle type "4016" and opens the game screen; a reply
 * code of 100010 opens the top-up dialog instead. Leaving by back or cancel broadcasts to the main
 * screen and posts a throw-back for the bottle, while accepting finishes without one.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

/**
 * 接取竞技瓶子
 */
public class FishingFGIBottleActivity extends BaseActivity {
	private User mySelf;
	private BottleInfo bottleInfo;
	String tag = FishingFGIBottleActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_game_bottle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void initDatas() {
		super.initDatas();
		// 获取传递过来的对象
		bottleInfo = (BottleInfo) getIntent().getSerializableExtra(PARAMS1);
		mySelf = UserManager.getInstance().getCurrentUser();

		if (mySelf == null) {
			// Leaves before rs and the views are set up; dealBottle sends nothing here because
			// mySelf is null.
			onBackPressed();
			return;
		}

		// 设置界面底图
		findViewById(R.id.rel_game_bottle_txt).setBackgroundResource(R.drawable.bg_game_bottle_txt2);
		findViewById(R.id.fishing_fgi_bottle_bg).setBackgroundResource(R.drawable.bg_throw_fgi_sel_money);
		((ImageView) findViewById(R.id.pick_up_bottle_cancel_tv)).setImageResource(R.drawable.action_bar_x_fgi);

		// Kept in a field because showLackMoneyDialog formats its text from it.
		rs = getResources();
		TextView game_bottle_txt_money2 = ((TextView) findViewById(R.id.game_bottle_txt_money2));
		TextView game_bottle_txt_money = ((TextView) findViewById(R.id.game_bottle_txt_money));
		game_bottle_txt_money2.setTextColor(R.color.fgi_text);

		// 填充竞技文字和金币数
		if (bottleInfo != null) {
			LogUtil.e(tag, "瓶子的id====" + bottleInfo.bottleId + "============" + bottleInfo.userInfo);
			// Shows the stake, for example money 50 gives "50扇贝".
			game_bottle_txt_money.setText(bottleInfo.money + "扇贝");
		}
		game_bottle_txt_money2.setTextColor(rs.getColor(R.color.fgi_text));
		game_bottle_txt_money.setTextColor(rs.getColor(R.color.fgi_text));

		TextView fishing_bottle_sure_tv = (TextView) findViewById(R.id.fishing_bottle_sure_tv);
		fishing_bottle_sure_tv.setBackgroundResource(R.drawable.selector_comm_bt_bg_yellow_fgi_throw);
		fishing_bottle_sure_tv.setTextColor(rs.getColor(R.color.fgi_text));

		findViewById(R.id.fishing_fgi_bottle_title).setVisibility(View.VISIBLE);
		// The sender info and the two decorations are hidden with INVISIBLE, so they keep their
		// space in the layout.
		findViewById(R.id.pick_up_bottle_user_info_container).setVisibility(View.INVISIBLE);
		findViewById(R.id.fishing_game_bottle_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.fishing_game_bottle_bg).setVisibility(View.INVISIBLE);

	}

	private Resources rs;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_up_bottle_cancel_tv:
			onBackPressed();
			break;
		case R.id.fishing_bottle_sure_tv:
			// 接受竞技
			MyJSONObject param = new MyJSONObject();
			// Only the bottle id, empty content and the receive-challenge state are sent.
			param.put("bottleId", bottleInfo.bottleId);
			param.put("content", "");
			param.put("state", DataService.UPDATE_TIME_GAME_STATE_RECEIVE_CHALLENGE);
			// Null goes in as the first argument; the anonymous MHandler receives the reply under
			// what 1000, and other codes are ignored.
			DataService.updateTimeGameState(null, param, this, new MHandler(this) {

				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1000:
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map == null) {
							// 没有返回内容，提示出错
							To.show(R.string.toast_error);
							return;
						}
						// 判断返回码：扇贝不足
						if ((Integer) map.get("code") == 100010) {
							showLackMoneyDialog();
							return;
						}
						// A successful reply must hold gameBottleInfo; without it an error is
						// shown.
						GameBottleInfo gameBottleInfo = (GameBottleInfo) map
								.get("gameBottleInfo");
						if (gameBottleInfo == null) {
							To.show(R.string.toast_error);
							return;
						}
						// 竞技
						Msg chatMsg = new Msg();
						// MsgContent is an inner class, so it is created through the Msg instance
						// it belongs to.
						Msg.MsgContent msgContent = chatMsg.new MsgContent();
						msgContent.msgType = 5016;
						// Both the message and its content carry type 5016.
						chatMsg.msgType = 5016;
						Game game = new Game();
						game.money = gameBottleInfo.money;
						game.bottleType = "4016";
						msgContent.game = game;
						// The game's money is set from the reply first, then
						// updateGameByGameBottleInfo fills in more from the same reply.
						Msg.updateGameByGameBottleInfo(gameBottleInfo, msgContent.game);
						chatMsg.msgContent = msgContent;
						SkipManager.goGameFGIStart(chatMsg, 2, FishingFGIBottleActivity.this);
						// finish() skips onBackPressed, so an accepted bottle is not thrown back.
						FishingFGIBottleActivity.this.finish();
						break;
					}

				}
			});
			break;
		}

	}

	/**
	 * 扇贝不足
	 * 
	 */
	public void showLackMoneyDialog() {
		final Dialog dialog = new Dialog(FishingFGIBottleActivity.this, R.style.dialog_drop_animation);
		View dialogView = View.inflate(FishingFGIBottleActivity.this, R.layout.dialog_t3_txt_1_btn, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		TextView mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
		// The text is formatted with rs, which initDatas sets, and the fixed number 100.
		mContent.setText(String.format(rs.getString(R.string.dialog_content_less_money), 100));
		// 选中第二个按钮
		TextView mSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
		mSure.setText(R.string.dialog_now_recharge);
		// 如果未销毁
		if (!isFinishing()) {
			dialog.show();
		}

		mSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去充值
				SkipManager.goRecharge(FishingFGIBottleActivity.this);
				dialog.dismiss();
			}
		});
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Runs for the cancel button and the back key, and for a guest straight from initDatas.
		BroadcastUtil.bToMain(FishingFGIBottleActivity.this, 4);
		// The throw-back request is sent before the screen closes.
		dealBottle();
		super.onBackPressed();
	}
	public static final String PARAMS1 = "params1";

	/**
	 * 扔回
	 */
	private void dealBottle() {
		// Nothing is sent for a guest or when no bottle was passed.
		if (mySelf == null || bottleInfo == null) {
			return;
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("bottleId", bottleInfo.bottleId);
		param.put("ubId", bottleInfo.ubId);
		param.put("content", "");
		param.put("contentType", "5000");
		// The throw-back carries dealType "101", contentType "5000" and empty content, along with
		// the user, bottle and ubId.
		param.put("dealType", "101");
		// A plain Handler is passed, so the reply is not acted on here.
		DataService.dealBottle(param, FishingFGIBottleActivity.this, new Handler());
	}
}
