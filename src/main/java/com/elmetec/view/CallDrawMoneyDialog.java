/*
 * Offers up to three store choices, taken from a StoreModel list, plus a cancel button.
 * Constructors that take a theme set the content view at once, so onCreate only looks up the
 * views, fills labels from getCsName of the first three entries, hides unused choices and wires
 * the clicks. A click on a choice passes the matching model to the OnChoseDrawMoney listener, if
 * one is set. Every click then dismisses the dialog.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.StoreModel;

import java.util.List;

/**
 * 发电话接的钱的界面
 */
public class CallDrawMoneyDialog extends Dialog implements View.OnClickListener{

	private List<StoreModel> modelList;

	private TextView tvChose1;
	private TextView tvChose2;
	private TextView tvChose3;
	private TextView tvCancel;

	private OnChoseDrawMoney onChoseDrawMoney;

	public CallDrawMoneyDialog(Context context) {
		this(context, 0);
	}

	protected CallDrawMoneyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CallDrawMoneyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_t5_as_call_draw_money);
	}

	public CallDrawMoneyDialog(Context context, List<StoreModel> list, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_t5_as_call_draw_money);
		this.modelList = list;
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

	private void initData() {
		// The list is read only here in onCreate, so setModelList must run before the dialog is
		// first shown; a null list dismisses straight away.
		if(modelList == null){
			dismiss();
		}else{
			// Up to three entries fill the choices; with fewer, the remaining choices are hidden.
			if(modelList.size()>0){
				tvChose1.setText(modelList.get(0).getCsName());
			}else{
				tvChose1.setVisibility(View.GONE);
			}
			if(modelList.size()>1){
				tvChose2.setText(modelList.get(1).getCsName());
			}else{
				tvChose2.setVisibility(View.GONE);
			}
			if(modelList.size()>2){
				tvChose3.setText(modelList.get(2).getCsName());
			}else{
				tvChose3.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// tvCancel uses the id dialog_sure2, which falls to the default case and only dismisses.
		switch (v.getId()){
			case R.id.tv_chose_1:
				if(onChoseDrawMoney != null){
					onChoseDrawMoney.onChose(modelList.get(0));
				}
				break;
			case R.id.tv_chose_2:
				if(onChoseDrawMoney != null){
					onChoseDrawMoney.onChose(modelList.get(1));
				}
				break;
			case R.id.tv_chose_3:
				if(onChoseDrawMoney != null){
					onChoseDrawMoney.onChose(modelList.get(2));
				}
				break;
			default:
				break;
		}
		dismiss();
	}

	public void setModelList(List<StoreModel> modelList) {
		this.modelList = modelList;
	}

	public void setOnChoseDrawMoney(OnChoseDrawMoney onChoseDrawMoney) {
		this.onChoseDrawMoney = onChoseDrawMoney;
	}

	/**
	 * Receives the chosen StoreModel, and is called before the dialog dismisses itself.
	 */
	public interface OnChoseDrawMoney{
		void onChose(StoreModel model);
	}
}
