/*
 * Shows the user's call balance and today's and this month's spending from a GetUserCostModel, and
 * drives a recharge flow from a package list to a payment order. The package flow runs in this
 * order: the shared handler gets a package list and opens CallRechargeDialog. The dialog calls
 * back onChose, which builds an OrderInfo. chooseRechargeChannel then sets its pay type and calls
 * createPayOrder. The order reply either opens a web page for "ALIPAY" or sends a PayReq through
 * msgApi for "WEIXIN". msgApi is only created when "WEIXIN" is picked, so the reply handler
 * depends on that choice having run first.
 */
package com.evvozo.driftbottle.fragment2;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.evvozo.driftbottle.model.OrderInfo;
import com.evvozo.driftbottle.model.PayOrderModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.evvozo.driftbottle.model.WXPayModel;
import com.elmetec.manager.CallRechargeHelper;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.CallRechargeDialog;
import com.elmetec.view.TimeOutProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapping the today or month row opens the call order list, and tapping the recharge label shows
 * the CallRechargeHelper dialog.
 */
public class MyCallPayFragment extends BaseFragment2 implements View.OnClickListener, CallRechargeDialog.OnChoseCallRecharge {

	private View rootView;
	private LinearLayout linTodayPay , linMomthPay;
	private RelativeLayout relPriceRoot;
	private TextView tvCallBalance , tvCallPayToday , tvCallPayMonth , tvCallPayRecharge;

	/**
	 * Only the value 2 changes behaviour: it hides the price entry in initDatas.
	 */
	private int activityType;

	private IWXAPI msgApi;
	/**
	 * Holds the id of the last order the server accepted.
	 */
	private String orderId;
	TimeOutProgressDialog mpDialog;

	private GetUserCostModel dataModel;

	/**
	 * Leaves dataModel null, so setDataModel must be called before initDatas runs, which
	 * dereferences it without a check.
	 */
	public MyCallPayFragment() {
	}

	public MyCallPayFragment(GetUserCostModel dataModel) {
		this.dataModel = dataModel;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_call_pay, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void initViews() {
		super.initViews();

		TitleManager.addView(fa, R.drawable.action_bar_back , R.string.action_bar_telephone_pay);

		linTodayPay = (LinearLayout) rootView.findViewById(R.id.call_pay_today_root);
		linMomthPay = (LinearLayout) rootView.findViewById(R.id.call_pay_momth_root);
		relPriceRoot = (RelativeLayout) rootView.findViewById(R.id.person_center_price_root);

		tvCallBalance = (TextView) rootView.findViewById(R.id.tv_call_pay_balance);
		tvCallPayToday = (TextView) rootView.findViewById(R.id.tv_call_pay_today_num);
		tvCallPayMonth = (TextView) rootView.findViewById(R.id.tv_call_pay_momth_num);
		tvCallPayRecharge = (TextView) rootView.findViewById(R.id.tv_call_pay_recharge);

	}

	@Override
	public void initEvents() {
		super.initEvents();
		linTodayPay.setOnClickListener(this);
		linMomthPay.setOnClickListener(this);
		tvCallPayRecharge.setOnClickListener(this);

	}

	@Override
	public void initDatas() {
		super.initDatas();

		if (dataModel.getCostPay() != null) {
			// Each amount is divided by 100 and shown with two decimals, e.g. a stored 1234
			// becomes "12.34". String.format uses the default locale, so the decimal separator may
			// be a comma.
			tvCallBalance.setText(String.format("%.2f", dataModel.getCostPay().getBalance() / 100f));
			tvCallPayToday.setText(String.format("%.2f", dataModel.getCostPay().getTodayPay() / 100f));
			tvCallPayMonth.setText(String.format("%.2f", dataModel.getCostPay().getMonthPay() / 100f));

			//activityType为2时隐藏价格入口
			if (activityType == 2) {
				relPriceRoot.setVisibility(View.GONE);
			} else {
				relPriceRoot.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.person_center_price_root:
				showToast(R.string.toast_your_do_have_pre);
				break;
			case R.id.call_pay_momth_root:
				SkipManager.goCallOrderList(fa , 1 , 1);
				break;
			case R.id.call_pay_today_root:
				SkipManager.goCallOrderList(fa , 0 , 1);
				break;
			case R.id.tv_call_pay_recharge:
				new CallRechargeHelper(fa , null).showDialog();
				break;
		}
	}

	/************************
	 * 方法功能描述：网络获取价格套餐信息<br>
	 */
	private void getPriceInfo() {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		param.put("type", 3);
		MHandler priceHandler = handler;
		DataService.priceInfo(param, fa, priceHandler);
	}
	/***************************
	 * 方法功能描述:选择充值的渠道<br>
	 * @param oi <br>
	 */
	private void chooseRechargeChannel(final OrderInfo oi) {
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_alipay));
		list.add(new DialogData(R.string.dialog_action_wechatpay));
		UIManager.getDialogListActionSheet(fa, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch compares string resource ids, because each DialogData was built from
				// one.
				switch (list.get(position).itemName) {
					case R.string.dialog_action_alipay:
						oi.setPayType("ALIPAY");
						break;
					case R.string.dialog_action_wechatpay:
						// The API object is created and registered here, before the order request,
						// because the order reply handler sends the payment request through it.
						msgApi = WXAPIFactory.createWXAPI(fa, null);
						msgApi.registerApp(getResources().getString(R.string.WXAPP_ID));
						oi.setPayType("WEIXIN");
						break;
				}
				// Runs after either choice has set the pay type on the same OrderInfo.
				createPayOrder(oi);
			}
		}).show();
	}

	/***************************
	 * 方法功能描述:跟服务器创建订单<br>
	 * @param oi <br>
	 */
	public void createPayOrder(final OrderInfo oi) {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(fa).getCurrentUserId());
		// The amount is sent as a string built by concatenation.
		param.put("money", oi.getMoney() + "");
		param.put("payType", oi.getPayType());
		param.put("useType", oi.getUseType());
		param.put("come", "6000");
		param.put("priceId", oi.getId());

		// A new handler is made per order so that it keeps a reference to this OrderInfo. The
		// reply can then branch on the pay type chosen for it.
		MHandler createPayHandler = new MHandler(fa) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1000:
						PayOrderModel baseModel = (PayOrderModel) msg.obj;
						// A missing model or empty code shows the busy toast. Code "0" is success.
						// Any other code shows the server's own message.
						if (baseModel == null || TextUtils.isEmpty(baseModel.getCode())) {
							showToast(R.string.toast_this_sever_is_busy_create_order_fail);
							return;
						}
						if ("0".equals(baseModel.getCode())) {//0成功
							orderId = baseModel.getOrderId();
							if ("ALIPAY".equals(oi.getPayType())) {
								SkipManager.goWebFrameWithCache3(orderId, 4 * 12, 5, fa);
							} else if ("WEIXIN".equals(oi.getPayType())) {
								// Every payment field comes from the reply's wxInfo. If wxInfo is
								// null, nothing is sent and no toast appears.
								PayReq req = new PayReq();
								if (baseModel != null) {
									WXPayModel wXPayModel = baseModel.getWxInfo();
									if (wXPayModel != null) {
										req.appId = wXPayModel.getAppid();
										req.partnerId = baseModel.getWxInfo().getPartnerid();
										req.prepayId = baseModel.getWxInfo().getPrepayid();
										req.nonceStr = baseModel.getWxInfo().getNoncestr();
										req.timeStamp = baseModel.getWxInfo().getTimestamp();
										req.packageValue = baseModel.getWxInfo().getIpackage();
										req.sign = baseModel.getWxInfo().getSign();
										req.extData = "app test";
										msgApi.sendReq(req);
									}
								}
							}
						} else {
							showToast(baseModel.getMsg());
						}
						break;
				}
			}
		};
		DataService.createPayOrder(param, fa, createPayHandler, 1000);
	}

	/***************************
	 * 方法功能描述:取消支付订单 <br>
	 * @param orderId <br>
	 */
	public void cancelPay(String orderId) {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(fa).getCurrentUserId());
		param.put("orderId", orderId);
		// The reply goes to the shared handler, which only acts on message 1001.
		DataService.cancelPay(param, fa, handler);
	}

	/**
	 * Shared by getPriceInfo and cancelPay. It only handles 1001, a package list, and ignores a
	 * null list.
	 */
	private MHandler handler = new MHandler(fa) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001://套餐列表
					List<VipBuyModel> list = (List<VipBuyModel>) msg.obj;
					if (list != null) {
						showDrawMoney(list);
					}
					break;
			}
		}
	};

	/**************************
	 * 方法功能描述：充值套餐 <br>
	 */
	private void showDrawMoney(List<VipBuyModel> list) {
		// Passes this fragment as the listener, so picking a package reaches onChose and from
		// there createOrderOI.
		CallRechargeDialog dialog = new CallRechargeDialog(fa, R.style.action_sheet);
		dialog.setModelList(list);
		dialog.setOnChoseCallRecharge(this);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置宽度
		lp.width = UIManager.getDisplayMetrics(fa).widthPixels;
		// 设置窗口风格（从底部弹出）
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口动画
		window.setWindowAnimations(R.style.action_sheet_animation);
		// 点击窗口外消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public GetUserCostModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(GetUserCostModel dataModel) {
		this.dataModel = dataModel;
	}

	@Override
	public void onChose(VipBuyModel model) {
		createOrderOI(model);
	}

	/**************************
	 * 方法功能描述：创建订单信息 <br>
	 */
	public void createOrderOI(VipBuyModel model) {
		// With no logged-in user this opens the login chooser and no order is built. A null model
		// is ignored.
		User user = UserManager.getInstance(fa).getCurrentUser();
		if (user == null) {
			SkipManager.goLoginChose(fa);
		} else {
			if (model != null) {
				OrderInfo oi = new OrderInfo();
				oi.setId(model.getId());
				// The discounted price becomes the order money, the name fills both desc and
				// custom info, and useType is always "1002" here.
				oi.setMoney(model.getDisPrice());
				oi.setDesc(model.getName());
				oi.setCustomInfo(model.getName());
				oi.setUseType("1002");
				chooseRechargeChannel(oi);
			}
		}
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
}
