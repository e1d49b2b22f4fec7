/*
 * Shows the bill after a call: total, paid and free durations and money amounts, in one of two
 * layouts chosen by whether the current user placed the call. The model constructor turns seconds
 * into hour/minute/second text and cents into yuan strings, and the string constructor takes
 * ready-made text. onCreate then finds the views and calls setDate, which fills the texts and
 * shows or hides rows by type. The recharge button only closes the dialog unless setListener gives
 * it another handler.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.GetCurrentBillModel;
import com.elmetec.manager.UserManager;

/**
 * 梦吧电话，账单对话框
 */
public class CallOrderDialog extends Dialog
{
	/**
	 * Type 0 is used when the current user id equals the bill's from-user id, and type 1 for
	 * anyone else; constructors that set no type leave the field at 0.
	 */
	private static final int CALL_ORDER_TYPE_0=0;
	private static final int CALL_ORDER_TYPE_1=1;
	private Context mContext;

	/***
	 * 顶部显示的时间
	 */
	private TextView tvAllTime;

	/***
	 * 付费多少秒
	 */
	private TextView tvPayTime;

	/***
	 * 免费多少秒
	 */
	private TextView tvFreeTime;

	/***
	 * 多少钱
	 */
	private TextView tvMoney;

	/***
	 *挣到多少钱
	 */
	private TextView tvProfit;

	/***
	 * 还有多少钱
	 */
	private TextView tvBalance;
	/***
	 * 充值的按钮
	 */
	private TextView tvRechargeBtn;
	/***
	 * 各个控件的根view
	 */
	private View linProfitRoot,linBalanceRoot,linOrderMoneyRoot;


	private String allTime;
	private String payTime;
	private String freeTime;
	private String money;
	private String toUserIncome;
	private String fromUserBalance;
	private String fromUserPay;
	private int type;

	public CallOrderDialog(Context context)
	{
		this(context, true, null);
	}

	public CallOrderDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		setContentView(R.layout.activity_call_order);
	}

	public CallOrderDialog(Context context, int theme)
	{
		super(context, theme);
		setContentView(R.layout.activity_call_order);
	}

	public CallOrderDialog(Context context, int theme, GetCurrentBillModel model)
	{
		super(context, theme);
		setContentView(R.layout.activity_call_order);
		this.mContext = context;
		// Durations arrive in seconds, so 3725 becomes "1小时2分5秒".
		allTime=getTimeStrWithSecond(model.getDuration());
		payTime=getTimeStrWithSecond(model.getPayDuration());
		freeTime=getTimeStrWithSecond(model.getFreeDuration());
		// Amounts are in cents and divided by 100d, so 1250 prints as "12.5元" and 100 as "1.0元".
		money=model.getCost()/100d+"元";
		fromUserPay=model.getFromUserPay()/100d+"元";
		toUserIncome=model.getToUserIncome()/100d+"元";
		fromUserBalance=model.getFromUserBalance()/100d+"元";
		// TextUtils.equals treats two nulls as equal, so a missing current id and a missing
		// from-user id also select type 0.
		if (TextUtils.equals(UserManager.getInstance().getCurrentUserId(),model.getFromUserId())){
			type=CALL_ORDER_TYPE_0;
		}else {
			type=CALL_ORDER_TYPE_1;
		}
	}

	public CallOrderDialog(Context context, int theme, String allTime, String payTime,
						   String freeTime, String money,
						   String toUserProfit, String balance,String fromUserBalance, int type)
	{
		super(context, theme);
		setContentView(R.layout.activity_call_order);
		this.mContext = context;
		this.allTime=allTime;
		this.payTime=payTime;
		this.freeTime=freeTime;
		this.money=money;
		// The paid amount reuses money, so both layouts show the same figure here.
		this.fromUserPay=money;
		this.toUserIncome=toUserProfit;
		this.fromUserBalance=fromUserBalance;
		this.type=type;
	}

	/**
	 * initView must run before setDate, because setDate writes into the views that initView looks
	 * up.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		setDate();
	}

	private void initView()
	{
		tvAllTime=(TextView) findViewById(R.id.tv_call_order_dialog_all_time);
		tvPayTime=(TextView) findViewById(R.id.tv_call_order_dialog_pay_time);
		tvFreeTime=(TextView) findViewById(R.id.tv_call_order_dialog_free_time);
		tvMoney=(TextView) findViewById(R.id.tv_call_order_dialog_money);
		tvProfit=(TextView) findViewById(R.id.tv_call_order_dialog_profit);
		tvBalance=(TextView) findViewById(R.id.tv_call_order_dialog_balance);
		tvRechargeBtn=(TextView) findViewById(R.id.tv_call_order_dialog_recharge);


		linProfitRoot=findViewById(R.id.tv_call_order_dialog_profit_root);
		linBalanceRoot=findViewById(R.id.tv_call_order_dialog_balance_root);
		linOrderMoneyRoot=findViewById(R.id.tv_call_order_dialog_money_root);

		tvRechargeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Dismissing is the button's only action; a listener passed to setListener before
				// the dialog is first shown is replaced here when onCreate runs.
				CallOrderDialog.this.dismiss();
			}
		});
	}



	private void setDate(){
		tvAllTime.setText(allTime);
		tvPayTime.setText(payTime);
		tvFreeTime.setText(freeTime);

		tvProfit.setText(toUserIncome);
		tvBalance.setText(fromUserBalance);
		// The caller sees the paid amount, balance and recharge button, with the profit row hidden
		// but still taking space. The other party sees the profit row, with the money row and
		// button gone and the balance row hidden. Any other type value leaves the layout's own
		// visibility.
		if(type==CALL_ORDER_TYPE_0){
			tvMoney.setText(fromUserPay);
			tvMoney.setVisibility(View.VISIBLE);
			linOrderMoneyRoot.setVisibility(View.VISIBLE);
			linProfitRoot.setVisibility(View.INVISIBLE);
			linBalanceRoot.setVisibility(View.VISIBLE);
			tvRechargeBtn.setVisibility(View.VISIBLE);
		}else if(type==CALL_ORDER_TYPE_1){
			tvMoney.setText(money);
			tvMoney.setVisibility(View.GONE);
			linOrderMoneyRoot.setVisibility(View.GONE);
			linProfitRoot.setVisibility(View.VISIBLE);
			linBalanceRoot.setVisibility(View.INVISIBLE);
			tvRechargeBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * 得到拥有时，分，秒的字符串
	 *
	 * @param time 秒
	 * @return
	 */
	private String getTimeStrWithSecond(int time) {
		String hourStr = "小时";
		String minutesStr = "分";
		String secondStr = "秒";
		String timeStr = "";
		//小时
		int hour = time / 3600;
		// Hours and minutes are left out when zero, but seconds are always appended, so 60 gives
		// "1分0秒", 3600 gives "1小时0秒" and 0 gives "0秒".
		if (hour != 0) {
			timeStr += hour + hourStr;
		}
		//分钟
		int minutes = (time % 3600) / 60;
		if (minutes != 0) {
			timeStr += minutes + minutesStr;
		}
		//秒
		int secnwd = (time % 60);
		timeStr += secnwd + secondStr;
		return timeStr;
	}


	/**
	 * The layout is set in each constructor that calls setContentView, so the view can be found
	 * before the dialog is shown.
	 */
	public void setListener(int id, View.OnClickListener listener)
	{
		findViewById(id).setOnClickListener(listener);
	}

}
