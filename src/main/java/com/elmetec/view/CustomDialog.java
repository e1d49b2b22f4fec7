/*
 * Adapts the shared UIManager dialog to a two-method callback and shows it at once; each call
 * builds a new dialog.
 */
package com.elmetec.view;

import android.content.Context;
import android.view.View;

import com.elmetec.manager.UIManager;
import com.evvozo.driftbottle.R;

/**
 * A message with sure and cancel, on the app's common two-button dialog.
 */
public class CustomDialog {

	public interface CustomDialogClickListener {
		void confirm();

		void cancel();
	}

	public void showSelectDialog(Context context, String msg, final CustomDialogClickListener listener) {
		UIManager.getDialog(context, msg, null, null, true, true, true, UIManager.DIALOG_TYPE_NOR,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any click other than the sure button counts as cancel. The listener must
						// not be null.
						if (v.getId() == R.id.dialog_bt_sure) {
							listener.confirm();
						} else {
							listener.cancel();
						}
					}
				}).show();
	}
}
