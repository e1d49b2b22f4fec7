/*
 * Gift shop. initDatas shows the cached scallop balance, then queryGift fills the grid and the
 * fresh balance. A tap checks login and balance and confirms in a dialog. It then either returns
 * the gift to the chat or calls giveGift, and reply 1002 updates the balance and closes. showMoney
 * writes every balance it shows back to the shared cache.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.LwscAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.QueryGiftBModel;
import com.evvozo.driftbottle.model.QueryShanbeiBModel;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**
 * 礼物商城: gives one gift to "userId" from "visitUserId" (the current user), paid in scallops.
 * From the chat ("fromChat") the chosen gift goes back to it with RESULT_OK (request 8), unpaid: the
 * gift message sent in the chat pays for it.
 */
public class LwscActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String userId;
	private String myId;
	private GridView mGridView;
	private TextView mMoney;
	private LwscAdapter adapter;
	/**
	 * The adapter holds this same list, so the handler refills it in place and only notifies.
	 */
	private ArrayList<GiftsModel> gifts = new ArrayList<GiftsModel>();
	/**
	 * Set on confirm and read only to build the chat result.
	 */
	private GiftsModel chosen;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				QueryGiftBModel model = (QueryGiftBModel) msg.obj;
				if (model.getGiftList() != null) {
					gifts.clear();
					gifts.addAll(model.getGiftList());
					adapter.notifyDataSetChanged();
				}
				// The balance is refreshed even when the gift list is null.
				showMoney(model.getShanbei());
				break;
			case 1002:// 送出成功
				showMoney(((QueryShanbeiBModel) msg.obj).getShanbei());
				showToast(R.string.toast_give_gift_success);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lwsc);
		TitleManager.addView(this, R.string.action_bar_lwsc);
		userId = getIntent().getStringExtra("userId");
		myId = getIntent().getStringExtra("visitUserId");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mGridView = (GridView) findViewById(R.id.lwsc_gv);
		mMoney = (TextView) findViewById(R.id.lwsc_money);
	}

	@Override
	public void initDatas() {
		adapter = new LwscAdapter(gifts, this);
		mGridView.setAdapter(adapter);
		// The cached balance shows at once, before the server answers.
		showMoney(myApp.getSpUtil().getMyMoney());
		MyJSONObject param = new MyJSONObject();
		param.put("userId", myId);
		param.put("targetId", userId);
		DataService.queryGift(param, this, handler);
	}

	@Override
	public void initEvents() {
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Also stores the value, so the price check in onItemClick compares against the latest balance
	 * shown.
	 */
	private void showMoney(int money) {
		myApp.getSpUtil().setMyMoney(money);
		mMoney.setText(getString(R.string.lwsc_money, money));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null visitUserId is treated as logged out and leads to login instead of a purchase.
		if (myId == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		final GiftsModel gift = adapter.getItem(position);
		// An equal price and balance is enough: a price of 50 passes with 50 scallops, while 49
		// opens the recharge dialog.
		if (gift.getPrice() > myApp.getSpUtil().getMyMoney()) {
			UIManager.getDialog(this, R.string.dialog_no_money, R.string.dialog_now_recharge, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_bt_sure) {
						SkipManager.goRecharge(LwscActivity.this);
					}
				}
			}).show();
			return;
		}
		UIManager.getDialog(this, getString(R.string.dialog_give_gift, gift.getGiftName(), gift.getPrice()),
				R.string.lwsc_give, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_bt_sure) {
							chosen = gift;
							if (getIntent().getBooleanExtra("fromChat", false)) {// the chat's gift message pays for it
								Intent data = new Intent();
								data.putExtra("giftName", chosen.getGiftName());
								data.putExtra("giftUrl", chosen.getPicUrl());
								data.putExtra("toUserId", userId);
								data.putExtra("num", 1);
								data.putExtra("type", 0);
								data.putExtra("charm", chosen.getCharm());
								data.putExtra("price", chosen.getPrice());
								// The chat path ends here without a server call or any change to
								// the balance.
								setResult(RESULT_OK, data);
								finish();
								return;
							}
							MyJSONObject param = new MyJSONObject();
							param.put("userId", myId);
							param.put("targetId", userId);
							param.put("giftId", gift.giftId);
							param.put("num", 1);
							// 1002 is the what code the handler handles as a successful gift.
							DataService.giveGift(param, LwscActivity.this, 1002, handler);
						}
					}
				}).show();
	}
}
