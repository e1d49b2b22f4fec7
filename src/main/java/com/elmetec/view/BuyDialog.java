/*
 * Dialog whose title and text can be set before or after it is shown. Values are stored first and
 * pushed into the views by showContent once onCreate has found them. The submit and cancel buttons
 * share one click handler.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * A tip with a title, a text, a submit button (its label given) and a cancel button.
 */
public class BuyDialog extends Dialog implements View.OnClickListener {

	private final String submitText;
	private String title;
	private String content;
	private View.OnClickListener onSubmitClick;
	private TextView tvTitle;
	private TextView tvContent;

	public BuyDialog(Context context, int theme, String submitText) {
		super(context, theme);
		this.submitText = submitText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy);
		tvTitle = (TextView) findViewById(R.id.dialog_buy_title);
		tvContent = (TextView) findViewById(R.id.dialog_buy_content);
		TextView submit = (TextView) findViewById(R.id.dialog_buy_submit);
		// A null label keeps the submit text from the layout.
		if (submitText != null) {
			submit.setText(submitText);
		}
		submit.setOnClickListener(this);
		findViewById(R.id.dialog_buy_cancel).setOnClickListener(this);
		// Applies any title and text given by setContent before the dialog was first shown.
		showContent();
	}

	/** A null title hides the title line. */
	public void setContent(String title, String content) {
		this.title = title;
		this.content = content;
		showContent();
	}

	public void setOnSubmitClick(View.OnClickListener listener) {
		onSubmitClick = listener;
	}

	private void showContent() {
		// Before onCreate the views are null, so setContent only stores the values.
		if (tvTitle != null) {
			// TextUtils.isEmpty treats "" like null, so an empty title also hides the line.
			tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			tvTitle.setText(title);
			tvContent.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		// With a listener set, submit runs it and does not dismiss; the listener has to close the
		// dialog itself. Cancel, or submit without a listener, just dismisses.
		if (v.getId() == R.id.dialog_buy_submit && onSubmitClick != null) {
			onSubmitClick.onClick(v);
		} else {
			dismiss();
		}
	}
}
