/*
 * Lets the user stake 50 or 100 on a game bottle, picked from two tiles, and throw it from the
 * beach. On confirm, a throwTimeGameBottle request with bottleType "4016" goes out with a handler
 * of its own that acts only on what 1012. A null reply shows an error, and code 100010 offers a
 * recharge dialog. Any other code builds a Msg, starts the game screen, notifies the main screen
 * and closes this one. Opening the screen also clears the throw tab's marker.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.net.DataService;

import java.util.Map;

public class EditFGIBottleActivity extends BaseActivity {
	/**
	 * Holds the view id of the selected tile; initViews starts it on the 50 tile.
	 */
	private int sel;
	private LinearLayout edit_fgi_bottle_rb_50_money;
	private LinearLayout edit_fgi_bottle_rb_100_money;
	private TextView edit_fgi_bottle_rb_50_money_text;
	private TextView edit_fgi_bottle_rb_100_money_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_fgi_bottle);
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void initViews() {
		
		edit_fgi_bottle_rb_50_money = (LinearLayout) findViewById(R.id.edit_fgi_bottle_rb_50_money);
		edit_fgi_bottle_rb_100_money = (LinearLayout) findViewById(R.id.edit_fgi_bottle_rb_100_money);
		
		edit_fgi_bottle_rb_50_money_text = (TextView) findViewById(R.id.edit_fgi_bottle_rb_50_money_text);
		edit_fgi_bottle_rb_100_money_text = (TextView) findViewById(R.id.edit_fgi_bottle_rb_100_money_text);
		
		setSel(R.id.edit_fgi_bottle_rb_50_money);
		super.initViews();
	}

	/**
	 * The chosen tile gets the checked background and the uncheck colour for its text; the other
	 * tile gets the normal background and white text. Any id other than the 50 tile counts as the
	 * 100 tile.
	 */
	private void setSel(int id) {
		sel = id;
		if (R.id.edit_fgi_bottle_rb_50_money == id) {
			edit_fgi_bottle_rb_50_money_text.setTextColor(getResources().getColor(R.color.edit_fgi_bottle_money_bg_uncheck));
			edit_fgi_bottle_rb_100_money_text.setTextColor(getResources().getColor(R.color.white));
			edit_fgi_bottle_rb_50_money.setBackgroundResource(R.drawable.bg_edit_fgi_bottle_money_che);
			edit_fgi_bottle_rb_100_money.setBackgroundResource(R.drawable.bg_edit_fgi_bottle_money_nor);
		} else {
			edit_fgi_bottle_rb_50_money_text.setTextColor(getResources().getColor(R.color.white));
			edit_fgi_bottle_rb_100_money_text.setTextColor(getResources().getColor(R.color.edit_fgi_bottle_money_bg_uncheck));
			edit_fgi_bottle_rb_50_money.setBackgroundResource(R.drawable.bg_edit_fgi_bottle_money_nor);
			edit_fgi_bottle_rb_100_money.setBackgroundResource(R.drawable.bg_edit_fgi_bottle_money_che);
		}
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		clearNew();
	}
	
	/** 进来后主页的抛瓶"小红点"消失 */
	private void clearNew() {
		PreferencesManager.setBoolean(this, "tab_bar_throw_icon", true);
		BroadcastUtil.bToMain(this, 11);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_fgi_bottle_close:
			onBackPressed();
			break;
		case R.id.edit_fgi_bottle_rb_50_money:
		case R.id.edit_fgi_bottle_rb_100_money:
			setSel(v.getId());
			break;
			
		case R.id.fg_bottle_sel_money_ok:{
			MyJSONObject param = new MyJSONObject();
			int money = 0; 
			// The money follows sel: the 50 tile gives 50, anything else 100.
			if (sel == R.id.edit_fgi_bottle_rb_50_money) {
				money = 50;
			} else {
				money = 100;
			}
			param.put("money", money);
			param.put("bottleType", "4016");
			param.put("playNum", 0);
			param.put("isFirst", DataService.THROW_TIME_GAME_BOTTLE_ISFIRST);
			param.put("receiveUserId", "");
			param.put("comeType", GameBottleInfo.COME_TYPE_BEACH);
			// A final copy of money, so the anonymous handler can read it.
			final int _money = money; 
			DataService.throwTimeGameBottle(param, this, new MHandler(this){

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Msg msgBean = null;
					switch (msg.what) {
					case 1012: {
						// A map with no "code" entry would throw when unboxed on the next
						// statement.
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map == null) {
							To.show(R.string.toast_error);
							return;
						}
						int code = (Integer) map
								.get("code");
						// On 100010 only the recharge dialog appears; this screen stays open.
						if (code == 100010) {
							showLackMoneyDialog();
							return;
						}
						msgBean = TextManager.createMsgByMap(
								_money,
								GameBottleInfo.COME_TYPE_BEACH,
								null, null, null, map);

						// The game screen is started before throwBottle closes this one.
						SkipManager.goGameFGIStart(msgBean, 2, EditFGIBottleActivity.this);
						throwBottle();
						break;
					}
					}
				}
			});
			break;
		}
		}
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}
	/** 弹出钱不够对话框 */
	private void showLackMoneyDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
		View convertView = View.inflate(this, R.layout.dialog_t3_txt_1_btn, null);
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// Showing a dialog for an activity that is finishing can fail with a window token error,
		// so it is shown only while this screen is alive.
		if (!isFinishing()) {
			dialog.show();
		}

		convertView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the recharge screen, then dismisses the dialog.
						SkipManager.goRecharge(EditFGIBottleActivity.this);
						dialog.dismiss();
					}
		});
		convertView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
	}
	
	/**
	 * Sends the same broadcasts (codes 1 and 4) as the chat editor does before it closes.
	 */
	private void throwBottle() {
		BroadcastUtil.bToMain(EditFGIBottleActivity.this, 1);
		BroadcastUtil.bToMain(EditFGIBottleActivity.this, 4);
		onBackPressed();
	}
	
}
