/*
 * Message dialog with up to two action buttons and a close icon. The six-argument constructor
 * stores the text and both listeners. onCreate inflates the layout, fills in the text and wires
 * the clicks. A button without a listener is hidden. A shown button runs its listener and then
 * dismisses, while the close icon only dismisses. The other constructors leave both listeners
 * null, so their dialogs show neither button.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * 带有两个按钮，一个叉
 */
public class BlueBtnMsgDialog extends Dialog implements View.OnClickListener{

	private TextView tvMsgText;//弹出信息
	private TextView tvSureBtn1;//按钮1
	private TextView tvSureBtn2;//按钮2
	private ImageView ivCancelBtn;//叉或者返回按钮
	private String text;
	private String btn1Text;
	private View.OnClickListener sureBtn1;
	private View.OnClickListener sureBtn2;
	private Context mContext;
	
	
	public BlueBtnMsgDialog(Context context) {
		super(context);
	}

	public BlueBtnMsgDialog(Context context, boolean cancelable,
							OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BlueBtnMsgDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BlueBtnMsgDialog(Context context, int theme,String text,String btn1Text,
							View.OnClickListener sureBtn1,
							View.OnClickListener sureBtn2) {
		super(context, theme);
		//设置msg,设置按钮1和按钮2的文字，点击方法处理
		this.text = text;
		this.btn1Text = btn1Text;
		this.sureBtn1 = sureBtn1;
		this.sureBtn2 = sureBtn2;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_blue_btn_msg);
		initView();
		initDate();
		initEvent();
	}
	
	private void initView() {
		tvMsgText = (TextView) findViewById(R.id.textView);
		tvSureBtn1 = (TextView) findViewById(R.id.dialog_sure1);
		tvSureBtn2 = (TextView) findViewById(R.id.dialog_sure2);
		ivCancelBtn = (ImageView) findViewById(R.id.dialog_cancel);
	}

	/**
	 * Null text keeps the layout's own text; button 2 has no text parameter, so its label always
	 * comes from the layout.
	 */
	private void initDate() {
		if(tvMsgText != null && text != null){
			tvMsgText.setText(text);
		}
		if(btn1Text != null && tvSureBtn1 != null){
			tvSureBtn1.setText(btn1Text);
		}
	}

	private void initEvent() {
		if(sureBtn1 != null){
			tvSureBtn1.setVisibility(View.VISIBLE);
			tvSureBtn1.setOnClickListener(this);
		}else{
			//没有点击处理时隐藏按钮1
			tvSureBtn1.setVisibility(View.GONE);
		}
		if(sureBtn2 != null){
			tvSureBtn2.setVisibility(View.VISIBLE);
			tvSureBtn2.setOnClickListener(this);
		}else{
			//没有点击处理时隐藏按钮2
			tvSureBtn2.setVisibility(View.GONE);
		}
		ivCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.dialog_cancel:
				dismiss();
				break;
			case R.id.dialog_sure1:
				sureBtn1.onClick(v);
				dismiss();
				break;
			case R.id.dialog_sure2:
				sureBtn2.onClick(v);
				dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * 供需要的时候对其进行设置
	 */
	public TextView getTvSureBtn1() {
		// Returns null until the dialog is first created, because the views are looked up in
		// onCreate.
		return tvSureBtn1;
	}

	public TextView getTvMsgText() {
		return tvMsgText;
	}
}
