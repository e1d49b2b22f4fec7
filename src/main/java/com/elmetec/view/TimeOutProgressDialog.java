/*
 * Sets up, at construction, an indeterminate spinner ProgressDialog that a tap outside cannot
 * close. It holds no timer or state of its own.
 */
package com.elmetec.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中: the spinner MHandler shows while a request runs; any reply dismisses it. The back key
 * closes it.
 */
public class TimeOutProgressDialog extends ProgressDialog {

	public TimeOutProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}
