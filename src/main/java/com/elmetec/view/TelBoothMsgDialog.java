/*
 * Shows a message dialog with up to two confirm buttons and a cancel icon. Only the five-argument
 * constructor supplies the text and listeners; the others leave them null, which shows no text and
 * hides both buttons. onCreate inflates the layout, fills the text and then wires the clicks. A
 * confirm click runs the caller's listener and then dismisses.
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
 *   2个按钮的dialog
 */
public class TelBoothMsgDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private TextView tvMsgText;
	private TextView tvSureBtn1,tvSureBtn2;
	private ImageView ivCancelBtn;
	private String text;
	private View.OnClickListener sureBtn1;
	private View.OnClickListener sureBtn2;

	
	public TelBoothMsgDialog(Context context) {
		super(context);
	}

	public TelBoothMsgDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public TelBoothMsgDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The theme is passed to Dialog; a null listener hides its button.
	 */
	public TelBoothMsgDialog(Context context, int theme,String text,View.OnClickListener sureBtn1, View.OnClickListener sureBtn2) {
		super(context, theme);
		this.text = text;
		this.sureBtn1 = sureBtn1;
		this.sureBtn2 = sureBtn2;
		this.mContext = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_t3_txt_2_btn);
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

	private void initDate() {
		tvMsgText.setText(text);
	}
	
	private void initEvent() {
		// A button is shown and registered only when its listener is non-null, so onClick never
		// reaches a null listener.
		if(sureBtn1!=null){
			tvSureBtn1.setVisibility(View.VISIBLE);
			tvSureBtn1.setOnClickListener(this);
		}else{
			tvSureBtn1.setVisibility(View.GONE);
		}
		
		if(sureBtn2!=null){
			tvSureBtn2.setVisibility(View.VISIBLE);
			tvSureBtn2.setOnClickListener(this);
		}else{
			tvSureBtn2.setVisibility(View.GONE);
		}
		
		// The cancel icon is always wired and only dismisses.
		ivCancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			dismiss();
			break;
		case R.id.dialog_sure1:
			// The caller's listener runs before dismiss, so it still sees the dialog showing.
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
	};
}
