/*
 * Turns handler messages into loading dialogs and failure toasts for one screen. Worker code posts
 * through the static send helpers, which skip a null handler. handleMessage then closes whatever
 * dialog the last loading message opened, and for WHAT_LOADING or WHAT_SYS_LOADING it opens a new
 * timed progress dialog. For WHAT_LOAD_FAIL it shows the failure text instead. The dialog field is
 * the only state carried between messages.
 */
package com.evvozo.driftbottle.entity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvozo.driftbottle.Chat2Activity;
import com.elmetec.manager.To;
import com.elmetec.view.TimeOutProgressDialog;
import com.elmetec.view.TimeOutSysProgressDialog;

public class MHandler extends Handler {
	public static final int WHAT_EMPTY = 6000;
	
	public static final int WHAT_SYS_LOADING = 3001;
	
	private boolean isCheckFinsh = true;

	private String tag = MHandler.class.getSimpleName();
	private String tag2;
	public static final int WHAT_LOAD_FAIL = 4000;
	public static final int WHAT_RESULT_FAIL = 4001;
	public static final int WHAT_UPLOAD_SUCCESS = 0;
	public static final int WHAT_LOADING = 3000;

	
	public static final int WHAT_SUCCESS0 = 1000;
	public static final int WHAT_SUCCESS1 = 1001;
	public static final int WHAT_SUCCESS2 = 1002;
	public static final int WHAT_SUCCESS3 = 1003;
	public static final int WHAT_SUCCESS4 = 1004;
	public static final int WHAT_SUCCESS5 = 1005;
	public static final int WHAT_SUCCESS6 = 1006;
	public static final int WHAT_SUCCESS7 = 1007;
	public static final int WHAT_SUCCESS8 = 1008;
	public static final int WHAT_SUCCESS9 = 1009;
	public static final int WHAT_SUCCESS10 = 1010;
	public static final int WHAT_SUCCESS11 = 1011;
	public static final int WHAT_SUCCESS12 = 1012;
	public static final int WHAT_SUCCESS13 = 1013;
	public static final int WHAT_SUCCESS14 = 1014;
	public static final int WHAT_SUCCESS15 = 1015;
	public static final int WHAT_SUCCESS16 = 1016;
	public static final int WHAT_SEL_PHOTO_SUCCESS = 5000;
	public static final int WHAT_SEL_PHOTO_SUCCESS_BG = 5001;
	public static final int WHAT_SEL_PHOTO_SUCCESS_MONEY_PIC = 5002;
		
	private Context context;
	private Dialog dialog;
	
	
	public MHandler(Context context) {
		this(null, context);
	}

	/**
	 * A null context leaves the field null, and handleMessage then ignores every message.
	 */
	public MHandler(String tag2, Context context) {
		this.tag2 = tag2;
		if (context != null) {
			this.context = context;
		}
	}

	public void setCheckFinsh(boolean isCheckFinsh) {
		this.isCheckFinsh = isCheckFinsh;
	}

	/**
	 * Builds the message from the handler's pool with what and obj, so the same path serves
	 * success, loading and failure codes.
	 */
	public static void sendSuccessMsg(int what, Object obj, Handler handler) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	public static void sendSuccessMsg(int what, Handler handler) {
		sendSuccessMsg(what, null, handler);
	}

	public static void sendLoading(Handler handler) {
		sendSuccessMsg(WHAT_LOADING, null, handler);
	}
	
	public static void sendFailMsg(Handler handler, Object obj) {
		sendSuccessMsg(WHAT_LOAD_FAIL, obj, handler);
	}

	public static void sendDelayedMsg(int what, Handler handler, long delayMillis) {
		sendDelayedMsg(what, null, handler, delayMillis);
	}
	
	public static void sendSysLoading(Handler handler) {
		sendSuccessMsg(MHandler.WHAT_SYS_LOADING, null, handler);
	}
	
	/**
	 * Same as sendSuccessMsg, but the message is queued delayMillis later; a null handler drops
	 * the request.
	 */
	public static void sendDelayedMsg(int what, Object obj, Handler handler, long delayMillis) {
		if (null != handler) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (context != null) {
			// Only contexts other than Chat2Activity are checked; for a finishing one the message
			// is dropped before the current dialog is dismissed, so that dialog is left as it is.
			if(!(context instanceof Chat2Activity)) {
				// 防止某个Activity finish后，出现Activity has leaked window错误
				if (context instanceof Activity) {
					Activity act = (Activity) context;
					if (act.isFinishing()) {
						return;
					}
				}
			}
			// Dismisses the dialog from the previous loading message on every message, so a
			// success code sent after sendLoading closes the spinner even though the switch
			// ignores that code.
			toggleDialog(dialog);
			switch (msg.what) {
			case WHAT_LOADING:
				dialog = new TimeOutProgressDialog(context);
				dialog.show();
				break;
			case WHAT_SYS_LOADING:
				dialog = new TimeOutSysProgressDialog(context);
				dialog.show();
				break;
			case WHAT_LOAD_FAIL:
				// Only Integer or String payloads reach To.show; a null or other type of obj gives
				// a failure with no visible text.
				if (msg.obj != null && (msg.obj instanceof Integer || msg.obj instanceof String)) {
					To.show(context, msg.obj);
				}
				break;
			default:
				break;
			}
		}
	}

	public void toggleDialog(Dialog dialog){
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	public Context getContext() {
		return context;
	}

}
