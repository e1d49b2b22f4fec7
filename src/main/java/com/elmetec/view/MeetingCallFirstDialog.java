/*
 * Shows a message with up to two confirm buttons and a close icon. Only the five-argument
 * constructor stores the message and listeners, and a confirm button appears only when its
 * listener is non-null. onCreate inflates the layout, then finds the views, fills the message and
 * wires the clicks, in that order. The dialog is the click listener for all three controls: it
 * forwards a confirm tap to the stored listener and then dismisses itself.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * 语音聊天提示对话框
 * 
 */
public class MeetingCallFirstDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * With the shorter constructors these stay null, so the message is empty and both confirm
	 * buttons are hidden.
	 */
	private String text;
	private View.OnClickListener sureBtn1;
	private View.OnClickListener sureBtn2;
	private TextView tvMsgText, tvSureBtn1, tvSureBtn2;
	private ImageView ivCancelBtn;

	private Context mContext;

	public MeetingCallFirstDialog(Context context) {
		super(context);
	}

	public MeetingCallFirstDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MeetingCallFirstDialog(Context context, int theme) {
		super(context, theme);
	}

	public MeetingCallFirstDialog(Context context, int theme,
			String text, View.OnClickListener sureBtn1,
			View.OnClickListener sureBtn2) {
		super(context, theme);
		this.text = text;
		this.sureBtn1 = sureBtn1;
		this.sureBtn2 = sureBtn2;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_t4_meeting_call_frist);
		initView();
		initDate();
		// initEvent needs the views that initView found, so it must run after it.
		initEvent();
	}

	// 初始化所有View
	private void initView() {
		tvMsgText = (TextView) findViewById(R.id.tv_meeting_call_first_2);

		tvSureBtn1 = (TextView) findViewById(R.id.dialog_sure1);

		tvSureBtn2 = (TextView) findViewById(R.id.dialog_sure2);

		ivCancelBtn = (ImageView) findViewById(R.id.dialog_cancel);
	}

	// 数据填充
	private void initDate() {
		tvMsgText.setText(this.text);
	}

	// 事件注册
	private void initEvent() {
		// A null listener hides its button and registers no handler for it, so the matching
		// onClick case below only runs when a listener exists.
		if (sureBtn1 != null) {
			tvSureBtn1.setVisibility(View.VISIBLE);
			tvSureBtn1.setOnClickListener(this);
		} else {
			tvSureBtn1.setVisibility(View.GONE);
		}

		if (sureBtn2 != null) {
			tvSureBtn2.setVisibility(View.VISIBLE);
			tvSureBtn2.setOnClickListener(this);
		} else {
			tvSureBtn2.setVisibility(View.GONE);
		}

		ivCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:// 取消按钮
			this.dismiss();
			break;
		case R.id.dialog_sure1:// 确定按钮
			// The listener runs before dismiss, so it still sees the dialog showing.
			sureBtn1.onClick(v);
			this.dismiss();
			break;
		case R.id.dialog_sure2:// 确定按钮
			sureBtn2.onClick(v);
			this.dismiss();
			break;
		}
	}
}
