/*
 * Adapts RechargeActivity to VIP packages: it supplies the title, price type, use type and
 * adapter. Where the base shows a balance, it shows the VIP days left instead. queryAccount draws
 * the stored user's state at once, then asks the server for fresh user info. A reply with what
 * 1000 redraws it.
 */
package com.evvozo.driftbottle;

import android.os.Message;
import android.text.SpannableString;
import android.widget.BaseAdapter;

import com.evvozo.driftbottle.adapter.VipBuyAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;

/**
 * 开通VIP: the VIP packages (priceInfo type 1), bought like scallops, and the VIP days left.
 */
public class VIPBuyActivity extends RechargeActivity {

	/**
	 * Only what 1000 triggers a redraw; every message still passes through MHandler's own handling
	 * first.
	 */
	private MHandler userHandler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				showVipInfo();
			}
		}
	};

	@Override
	protected int getTitleRes() {
		return R.string.action_bar_vip_buy;
	}

	@Override
	protected int getPriceType() {
		return 1;
	}

	@Override
	protected String getUseType() {
		return "1000";
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new VipBuyAdapter(list, this);
	}

	/** The VIP state comes with the user's info. */
	@Override
	protected void queryAccount() {
		// Drawing the stored state first fills the line before the query answers. It also fills it
		// when no user is logged in and no query is sent.
		showVipInfo();
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryUserInfo(param, this, userHandler);
		}
	}

	/**
	 * Left empty because the VIP line comes from the user's info, not from the balance.
	 */
	@Override
	protected void onBalance(HashMap<String, Object> map) {
	}

	private void showVipInfo() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		String info;
		// Shows the not-VIP text when there is no user or isVIP is anything but 1.
		if (mySelf == null || mySelf.getIsVIP() != 1) {
			info = getString(R.string.vip_buy_not_vip);
		} else {
			// Whole days are found by integer division, which rounds down, and clamped at 0. For
			// example, a stop time 216000000 ms past server time gives 216000000 / 86400000 = 2
			// days. A stop time already passed gives 0.
			long days = Math.max(0, (mySelf.getVipStopTime() - TextManager.getServerTime(this)) / (24 * 3600 * 1000L));
			info = getString(R.string.vip_buy_days_left, days);
		}
		((VipBuyAdapter) adapter).setVipInfo(new SpannableString(info));
	}
}
