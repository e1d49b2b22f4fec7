/*
 * A dialog with a title, body text, an optional cancel button and an enter button, which back
 * presses and outside touches cannot cancel. Texts and listeners come from the constructors or
 * from setters called before the dialog is first created. onCreate inflates the layout, blocks
 * cancelling, copies the fields into the views and then attaches the two listeners. Setters called
 * after creation only change fields, so the views keep their earlier values.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * 设置兑换密码提示对话框
 * 
 */
public class SetExchangeDialog extends Dialog {

	Context context;
	String text;
	ImageView iv_head;
	TextView tv_ts;
	Button bt_01;
	Button bt_02;
	private TextView tvTitle;// 标题
	private TextView tvCenterTxt; // 中间文本内容
	private TextView btnCancel;
	private TextView btnEnter;

	private String title;
	private String centerTxt;
	private String btnEnterStr;
	private boolean isShowCancel = true;
	private View.OnClickListener btnCancelLisition;
	private View.OnClickListener btnEnterLisition;

	/**
	 * Supplies the default texts but no listeners, so they must be set through the setters before
	 * show; without them the buttons do nothing and the dialog can only be dismissed from code.
	 */
	public SetExchangeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.title = "兑换密码";
		this.centerTxt = "您未设置兑换密码，为确保兑换安全，请设置兑换密码!";
		this.btnEnterStr = "设置";
		this.isShowCancel = true;
	}

	/**
	 * Title, body and button text stay null, which TextView shows as empty text.
	 */
	public SetExchangeDialog(Context context, int theme,
			View.OnClickListener btnCancelLisition,
			View.OnClickListener btnEnterLisition) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.btnCancelLisition = btnCancelLisition;
		this.btnEnterLisition = btnEnterLisition;
	}

	public SetExchangeDialog(Context context, int theme, String title,
			String contentText, String btnEnterStr) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.centerTxt = contentText;
		this.btnEnterStr = btnEnterStr;
	}

	/**
	 * Uses the default theme; title, body and button text stay null.
	 */
	public SetExchangeDialog(Context context, String text) {
		super(context);
		this.context = context;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_t2_title_txt_2_black_bt);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initViews();
		setLisition();
	}

	// 初始化对话框所有界面控件
	private void initViews() {

		// 标题
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvTitle.setText(this.title);

		// 中间文本内容
		tvCenterTxt = (TextView) findViewById(R.id.tv_dialog_center_txt);
		tvCenterTxt.setText(this.centerTxt);

		// 取消按钮
		btnCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
		// isShowCancel starts true, so only setShowCancel(false) before creation hides the cancel
		// button.
		if (isShowCancel) {
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			btnCancel.setVisibility(View.GONE);
		}

		// 確定按钮
		btnEnter = (TextView) findViewById(R.id.tv_dialog_enter);
		btnEnter.setText(this.btnEnterStr);
	}

	// 设置按钮监听事件
	private void setLisition() {
		// Read once in onCreate, so listener setters called after the dialog is created are not
		// applied to the buttons.
		btnCancel.setOnClickListener(btnCancelLisition);
		btnEnter.setOnClickListener(btnEnterLisition);
	}

	public View.OnClickListener getBtnCancelLisition() {
		return btnCancelLisition;
	}

	public void setBtnCancelLisition(View.OnClickListener btnCancelLisition) {
		this.btnCancelLisition = btnCancelLisition;
	}

	public View.OnClickListener getBtnEnterLisition() {
		return btnEnterLisition;
	}

	public void setBtnEnterLisition(View.OnClickListener btnEnterLisition) {
		this.btnEnterLisition = btnEnterLisition;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence) with a String parameter and only stores the field,
	 * which initViews reads.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getCenterTxt() {
		return centerTxt;
	}

	public void setCenterTxt(String centerTxt) {
		this.centerTxt = centerTxt;
	}

	public String getBtnEnterStr() {
		return btnEnterStr;
	}

	public void setBtnEnterStr(String btnEnterStr) {
		this.btnEnterStr = btnEnterStr;
	}

	public boolean isShowCancel() {
		return isShowCancel;
	}

	public void setShowCancel(boolean isShowCancel) {
		this.isShowCancel = isShowCancel;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public TextView getTvCenterTxt() {
		return tvCenterTxt;
	}

	/**
	 * Replacing the reference does not change the view shown in the layout.
	 */
	public void setTvCenterTxt(TextView tvCenterTxt) {
		this.tvCenterTxt = tvCenterTxt;
	}

}
