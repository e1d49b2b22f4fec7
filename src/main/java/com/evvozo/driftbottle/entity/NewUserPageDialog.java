/*
 * Shows a welcome dialog with an animated image and closes it by itself three seconds after
 * creation. The text depends on the stored regMoney: with 50 it adds a line naming 50 as the gift
 * amount, while 0 or less shows only the welcome line.
 */
package com.evvozo.driftbottle.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.elmetec.manager.PreferencesManager;

public class NewUserPageDialog extends Dialog {

	private AnimationDrawable animationDrawable;
	private ImageView mImageView;

	public NewUserPageDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public NewUserPageDialog(Context context, int theme) {
		super(context, theme);
	}

	public NewUserPageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_t0_big_gift_bag);
		mImageView = (ImageView) findViewById(R.id.dialog_new_user_page);

		TextView mTv = (TextView) findViewById(R.id.dialog_new_user_page_tv);
		int money = PreferencesManager.getInt(getContext(), "regMoney");
		if (money > 0) {
			mTv.setText("欢迎使用\n获得" + money + "扇贝大礼包");
		} else {
			mTv.setText("欢迎使用");
		}
		// The image's drawable must be an AnimationDrawable from the layout, or this cast fails.
		animationDrawable = (AnimationDrawable) mImageView.getDrawable();
		animationDrawable.start();

		// A plain thread sleeps 3000 ms and then cancels the dialog; an interrupt prints the trace
		// and leaves the dialog open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
