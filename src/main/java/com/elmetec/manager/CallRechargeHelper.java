/*
 * Runs the call recharge flow. It fetches price options of type 3, shows them in a bottom sheet,
 * and turns the chosen option into an OrderInfo. It then lets the user pick a pay channel and
 * creates a pay order on the server. After that it hands off either to a web page (ALIPAY) or to
 * the WeChat SDK (WEIXIN). Each step starts the next from an asynchronous MHandler callback or a
 * click listener, so showDialog only starts the chain and returns at once. msgApi is set only when
 * WEIXIN is picked, which happens before createPayOrder runs, so the order callback can use it.
 */
package com.elmetec.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.OrderInfo;
import com.evvozo.driftbottle.model.PayOrderModel;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.evvozo.driftbottle.model.WXPayModel;
import com.elmetec.net.DataService;
import com.elmetec.view.CallRechargeDialog;
import com.elmetec.view.TimeOutProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话充值
 */
public class CallRechargeHelper implements CallRechargeDialog.OnChoseCallRecharge {
	TimeOutProgressDialog mpDialog;
	
	/** 订单编号 */
	private String orderId;

	/**微信支付*/
	private IWXAPI msgApi;
	
	private Context context;

	/**
	 * Dialogs shown later are built from this context, which on Android has to be an Activity
	 * context for them to display.
	 */
	public CallRechargeHelper(Context context, MHandler handler) {
		this.context = context;
	}

	public void showDialog() {
		// This only starts the price request; the dialog appears later, from the response handler.
		getPriceInfo();
	}

	private void getPriceInfo() {
		// 充值金额
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		param.put("type", 3);//通话
		DataService.priceInfo(param, context, new MHandler(context) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 1001 carries the price list; a null list shows nothing, and every other code is
				// ignored.
				case 1001:       
					@SuppressWarnings("unchecked")
					List<VipBuyModel> list = (List<VipBuyModel>) msg.obj;
					if (list != null) {
						showDrawMoney(list);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showDrawMoney(List<VipBuyModel> list) {
		CallRechargeDialog dialog = new CallRechargeDialog(context, R.style.action_sheet);
		dialog.setModelList(list);
		dialog.setOnChoseCallRecharge(this);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The sheet is stretched to the full screen width and anchored to the bottom.
		lp.width = UIManager.getDisplayMetrics(context).widthPixels;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.action_sheet_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onChose(VipBuyModel model) {
		// Called by CallRechargeDialog when the user taps a price option.
		createOrderOI(model);
	}
	
	/** 创建订单信息 */
	public void createOrderOI(VipBuyModel model) {
		  // 未登录不接单
		  if (UserManager.getInstance(context).getCurrentUser() == null) {
		      // With no logged-in user, the flow sends the user to the login choice and builds no
		      // order.
		      SkipManager.goLoginChose(context);
		   }else{       
		     // A null model ends the flow silently.
		     if (model != null) {
		      OrderInfo oi = new OrderInfo();
		      oi.setId(model.getId());
		      oi.setMoney(model.getDisPrice());
		      oi.setDesc(model.getName());
		      oi.setCustomInfo(model.getName());
		      oi.setUseType("1002");
		      chooseRechargeChannel(oi);
		     }
		   }
		}
	/** 选择充值渠道 */
	private void chooseRechargeChannel(final OrderInfo oi) {

		// The switch below matches on itemName rather than on position, so reordering these
		// entries does not change which channel is picked.
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_alipay));
		list.add(new DialogData(R.string.dialog_action_wechatpay));    //微信充值
		
		UIManager.getDialogListActionSheet(context, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取对话框上面的按钮
				switch (list.get(position).itemName) {
					case R.string.dialog_action_alipay:
						oi.setPayType("ALIPAY");
						break;
					case R.string.dialog_action_wechatpay:
						
						//微信充值
						msgApi=WXAPIFactory.createWXAPI(context,null);
						// A new API object is created and registered with the app id from
						// resources each time WEIXIN is picked. It is kept in msgApi for the order
						// callback to use.
						msgApi.registerApp(context.getResources().getString(R.string.WXAPP_ID));
						oi.setPayType("WEIXIN");
						break;
					default:
						break;
				}
				// 传入支付宝和微信，下一步就能知道是要调用哪个了
				createPayOrder(oi);
			}
		}).show();
	}
	
	/**
	 * 1.1、创建订单信息
	 * @param oi
	 */
	public void createPayOrder(final OrderInfo oi) {
		
		// The money goes to the server as its string form, alongside the pay type chosen in the
		// sheet.
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(context).getCurrentUserId());
		param.put("money", "" + oi.getMoney());
		param.put("payType", oi.getPayType());
		param.put("useType", oi.getUseType());
		param.put("come", "6000");
		param.put("priceId", oi.getId());
		MHandler createPayHandler = new MHandler(context) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// 1000 matches the what value passed to DataService.createPayOrder below.
						case 1000:
							PayOrderModel baseModel = (PayOrderModel) msg.obj;
							// A missing model or an empty code is treated as a failed order
							// creation.
							if (baseModel == null || TextUtils.isEmpty(baseModel.getCode())) {
								showToast(R.string.toast_this_sever_is_busy_create_order_fail);
								return;
							}
							// 订单信息正确
							if ("0".equals(baseModel.getCode())) {
								// Code "0" means the order exists; its id is stored and used to
								// open the payment page.
								orderId = baseModel.getOrderId();
								
								if("ALIPAY".equals(oi.getPayType())){
									// 支付宝支付
									SkipManager.goWebFrameWithCache3(orderId, -1, 5, context);
								}else if("WEIXIN".equals(oi.getPayType())){
									// The request is filled field by field from wxInfo; if wxInfo
									// is null, nothing is sent to the SDK.
									PayReq req = new PayReq();
									if(baseModel != null){
										WXPayModel wXPayModel = baseModel.getWxInfo();
										if(wXPayModel != null){
											req.appId = wXPayModel.getAppid();
											req.partnerId = baseModel.getWxInfo().getPartnerid();
											req.prepayId = baseModel.getWxInfo().getPrepayid();
											req.nonceStr = baseModel.getWxInfo().getNoncestr();
											req.timeStamp =baseModel.getWxInfo().getTimestamp();
											req.packageValue = baseModel.getWxInfo().getIpackage();
											req.sign = baseModel.getWxInfo().getSign();
											req.extData = "app test";// optional
											msgApi.sendReq(req);
										}
										
									}
								}
							} else {
								// Any non-zero code shows the server's own message.
								showToast(baseModel.getMsg());
							}
							break;
						default:
							break;
						}
					}
				};
		// 1000 is the what value the handler above expects for the response.
		DataService.createPayOrder(param, context,
				createPayHandler, 1000);
	}
	
	/** 吐司提示 */
	protected void showToast(Object msg) {
		To.show(context, msg);
	}
}
