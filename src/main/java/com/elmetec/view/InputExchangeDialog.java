/*
 * Builds an exchange-password dialog from the dialog_input_exchange layout. The content line is
 * formatted from the item name, the cost and the unit. The close button only dismisses. The right
 * button and a password of full length each dismiss first and then hand control to the subclass's
 * abstract callback. The dialog keeps no state beyond its constructor arguments, and the subclass
 * decides what the callbacks do.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * 输入兑换密码: shows the item and what it takes (in charm unless the caller names the unit); once
 * the six-digit exchange password is typed, inputPasswordFinish gets it and the dialog closes. The title's right button (forgot password)
 * calls titleRightButtonClick.
 */
public abstract class InputExchangeDialog extends Dialog {

	private static final int PWD_LENGTH = 6;
	private final int money;
	private final String csName;
	private final String unit;

	public InputExchangeDialog(Context context, int money, String csName, String unit, int theme) {
		super(context, theme);
		this.money = money;
		this.csName = csName;
		// A null unit falls back to the built-in charm label, so the content string always gets
		// all three format arguments.
		this.unit = unit == null ? "魅力值" : unit;
	}

	public abstract void titleRightButtonClick();

	public abstract void inputPasswordFinish(String pwd);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null csName is passed as an empty string, so the formatted content never shows the
		// word null.
		setContentView(R.layout.dialog_input_exchange);
		((TextView) findViewById(R.id.dialog_input_exchange_content)).setText(
				getContext().getString(R.string.input_exchange_content, csName == null ? "" : csName, money, unit));
		findViewById(R.id.dialog_input_exchange_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_input_exchange_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback closes this dialog before the subclass opens
				// whatever screen the forgotten-password path needs.
				dismiss();
				titleRightButtonClick();
			}
		});
		final EditText pwd = (EditText) findViewById(R.id.dialog_input_exchange_pwd);
		pwd.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The check is an exact length match, so the callback fires when the sixth
				// character arrives. The dialog is dismissed before the subclass acts on the
				// password.
				if (s.length() == PWD_LENGTH) {
					dismiss();
					inputPasswordFinish(s.toString());
				}
			}
		});
	}
}
