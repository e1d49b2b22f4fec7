/*
 * Sells scallop packages and shows the scallop balance. The protected hooks getTitleRes,
 * getPriceType, getUseType, createAdapter and onBalance set the title, price list, order use and
 * display. initDatas requests the price list (what 1001) and the balance (what 1000). A buy click
 * asks for Alipay or WeChat and creates an order (what 1002). onOrder then opens the Alipay page
 * or sends a WeChat pay request. payType is set in the dialog before the order is created, and the
 * order answer is read with it.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.ScallopBuyAdapter;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.PayOrderModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.evvozo.driftbottle.model.WXPayModel;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值扇贝: the scallop packages (priceInfo type 2) and the balance. A package is bought through
 * Alipay (its pay page) or WeChat pay; a payment that does not go through leaves the order unpaid.
 */
public class RechargeActivity extends BaseActivity {

	protected ListView mListView;
	/**
	 * Packages in display order; onClickBuyButton's position indexes this list, and the adapter
	 * shows the same instance.
	 */
	protected List<VipBuyModel> list = new ArrayList<VipBuyModel>();
	protected BaseAdapter adapter;
	/**
	 * Created and registered only when WeChat is chosen, before the order request goes out, so
	 * onOrder can send the pay request with it.
	 */
	private IWXAPI msgApi;

	protected MHandler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 余额
				onBalance((HashMap<String, Object>) msg.obj);
				break;
			case 1001:// 价格列表
				// A null answer keeps the current list; otherwise the list is replaced in place so
				// the adapter, which shares it, sees the change.
				if (msg.obj != null) {
					list.clear();
					list.addAll((List<VipBuyModel>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1002:// 订单
				onOrder((PayOrderModel) msg.obj, payType);
				break;
			}
		}
	};
	/**
	 * Channel of the latest order, "WEIXIN" or "ALIPAY", set in the pay dialog and read when the
	 * order answer arrives.
	 */
	private String payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge);
		TitleManager.addView(this, getTitleRes());
		super.onCreate(savedInstanceState);
	}

	protected int getTitleRes() {
		return R.string.action_bar_recharge;
	}

	/** priceInfo type: 1 VIP, 2 scallops, 3 call time. */
	protected int getPriceType() {
		return 2;
	}

	/** createPayOrder useType: 1000 VIP, 1001 scallops, 1002 call time. */
	protected String getUseType() {
		return "1001";
	}

	protected BaseAdapter createAdapter() {
		return new ScallopBuyAdapter(list, this);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.recharge_lv);
	}

	@Override
	public void initDatas() {
		adapter = createAdapter();
		mListView.setAdapter(adapter);
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		MyJSONObject param = new MyJSONObject();
		param.put("type", getPriceType());
		if (mySelf != null) {
			param.put("userId", mySelf.getUserId());
		}
		// The price list is asked for even without a user; userId is added only when someone is
		// signed in.
		DataService.priceInfo(param, this, handler);
		queryAccount();
	}

	/** 余额 */
	protected void queryAccount() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf == null) {
			((ScallopBuyAdapter) adapter).noLogin();
			return;
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		DataService.queryMoney2(param, this, handler);
	}

	protected void onBalance(HashMap<String, Object> map) {
		((ScallopBuyAdapter) adapter).setLastScallopNum((Integer) map.get("shanbei"));
	}

	/** 购买第position个套餐: choose Alipay or WeChat, then create the order. */
	public void onClickBuyButton(int position) {
		final User mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		final VipBuyModel model = list.get(position);
		final ArrayList<DialogData> channels = new ArrayList<DialogData>();
		channels.add(new DialogData(R.string.dialog_action_alipay));
		channels.add(new DialogData(R.string.dialog_action_wechatpay));
		UIManager.getDialogListActionSheet(this, channels, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// The choice is matched by its string resource, not by index, so reordering the
				// channels keeps the mapping.
				if (channels.get(which).itemName == R.string.dialog_action_wechatpay) {
					msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);
					msgApi.registerApp(getString(R.string.WXAPP_ID));
					payType = "WEIXIN";
				} else {
					payType = "ALIPAY";
				}
				MyJSONObject param = new MyJSONObject();
				param.put("userId", mySelf.getUserId());
				// The package's discounted price is sent as text, so a price of 6 goes out as "6".
				param.put("money", "" + model.getDisPrice());
				param.put("payType", payType);
				param.put("useType", getUseType());
				param.put("come", "6000");
				param.put("priceId", model.getId());
				// Passing 1002 makes the order answer arrive in the handler's 1002 case.
				DataService.createPayOrder(param, RechargeActivity.this, handler, 1002);
			}
		}).show();
	}

	private void onOrder(PayOrderModel order, String payType) {
		// Checked in order: a missing answer or empty code is a busy-server toast; any code other
		// than "0" shows the server's message; only "0" goes on to payment.
		if (order == null || TextUtils.isEmpty(order.getCode())) {
			showToast(R.string.toast_this_sever_is_busy_create_order_fail);
		} else if (!"0".equals(order.getCode())) {
			showToast(order.getMsg());
		} else if ("ALIPAY".equals(payType)) {
			// Alipay is paid in the web frame's pay branch, opened with the new order id.
			SkipManager.goWebFrameWithCache3(order.getOrderId(), -1, WebFrameWithCacheActivity.BRANCH_PAY, this);
		} else {
			WXPayModel wx = order.getWxInfo();
			PayReq req = new PayReq();
			if (wx != null) {
				req.appId = wx.getAppid();
				req.partnerId = wx.getPartnerid();
				req.prepayId = wx.getPrepayid();
				req.nonceStr = wx.getNoncestr();
				req.timeStamp = wx.getTimestamp();
				req.packageValue = wx.getIpackage();
				req.sign = wx.getSign();
			}
			// A missing wxInfo or a sendReq that returns false counts as not paid. When sendReq
			// returns true, the done toast is shown and the balance is requested again.
			if (wx != null && msgApi.sendReq(req)) {
				showToast(R.string.toast_pay_done);
				queryAccount();
			} else {
				showToast(R.string.toast_pay_not_done);
			}
		}
	}
}
