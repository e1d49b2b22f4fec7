/*
 * Offers up to three recharge options taken from a list of VipBuyModel, showing each discounted
 * price in yuan, and passes the tapped model to OnChoseCallRecharge. onCreate finds the views,
 * writes the prices, then attaches click handling. Every click, cancel included, closes the dialog
 * afterwards.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.VipBuyModel;

import java.util.List;

/**
 * 梦吧电话充值对话框
 */
public class CallRechargeDialog extends Dialog implements View.OnClickListener {
	private TextView tvCancel, tvChose1, tvChose2, tvChose3;
	private OnChoseCallRecharge onChoseCallRecharge;
	private List<VipBuyModel> modelList;

	public CallRechargeDialog(Context context) {
		this(context, 0);
	}

	protected CallRechargeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CallRechargeDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_t5_as_call_recharge_money);
	}

	public CallRechargeDialog(Context context, List<VipBuyModel> modelList, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_t5_as_call_recharge_money);
		this.modelList = modelList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvChose1 = (TextView) findViewById(R.id.tv_chose_1);
		tvChose2 = (TextView) findViewById(R.id.tv_chose_2);
		tvChose3 = (TextView) findViewById(R.id.tv_chose_3);
		tvCancel = (TextView) findViewById(R.id.dialog_sure2);
	}

	private void initEvent() {
		tvChose1.setOnClickListener(this);
		tvChose2.setOnClickListener(this);
		tvChose3.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	/**
	 * initData runs in onCreate, so the list must come from the constructor or setModelList before
	 * the dialog is first shown; a null list closes it at once.
	 */
	private void initData() {
		if (modelList == null) {
			//没有 model list 就关闭
			dismiss();
		} else {
			if (modelList.size() > 0) {
				// getDisPrice is in cents, and %.0f rounds to whole yuan: 1990 becomes 19.9 and
				// prints "20元". Options past the end of the list keep the layout's own text.
				tvChose1.setText(String.format("%.0f", ((float) modelList.get(0).getDisPrice() / 100f)) + "元");
			}
			if (modelList.size() > 1) {
				tvChose2.setText(String.format("%.0f", ((float) modelList.get(1).getDisPrice() / 100f)) + "元");
			}
			if (modelList.size() > 2) {
				tvChose3.setText(String.format("%.0f", ((float) modelList.get(2).getDisPrice() / 100f)) + "元");
			}
		}


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_chose_1:
				// Each size check keeps a list shorter than three from being indexed past its end;
				// tapping such an option just closes.
				if (onChoseCallRecharge != null && modelList.size() > 0) {
					onChoseCallRecharge.onChose(modelList.get(0));
				}
				break;
			case R.id.tv_chose_2:
				if (onChoseCallRecharge != null && modelList.size() > 1) {
					onChoseCallRecharge.onChose(modelList.get(1));
				}
				break;
			case R.id.tv_chose_3:
				if (onChoseCallRecharge != null && modelList.size() > 2) {
					onChoseCallRecharge.onChose(modelList.get(2));
				}
				break;
		}
		// Runs after every branch, so choosing an option and cancelling both end the dialog.
		dismiss();
	}

	public void setModelList(List<VipBuyModel> modelList) {
		this.modelList = modelList;
	}

	public void setOnChoseCallRecharge(OnChoseCallRecharge onChoseCallRecharge) {
		this.onChoseCallRecharge = onChoseCallRecharge;
	}

	public interface OnChoseCallRecharge {
		void onChose(VipBuyModel vipBuyModel);
	}
}
