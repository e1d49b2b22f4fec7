/*
 * Lets the user type and submit an appeal. A text watcher keeps a character counter current and
 * enables the submit button only from five characters on. Tapping submit sends the text with the
 * user's id and type 1 through DataService. The handler then toasts, broadcasts an outcome to the
 * main fragment and closes the screen. Both back press and the bar's left text go through a
 * confirmation dialog instead of closing directly.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

public class AppealActivity extends BaseActivity implements TextWatcher{

	private EditText mEt;
	private TextView mNum;
	private TextView mSubmit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_appeal);
		TitleManager.addView(this, null, R.string.action_bar_cancel,-1, R.string.action_bar_appeal, null, -1);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initViews() {
		super.initViews();
		mEt = (EditText) findViewById(R.id.appeal_input);
		mNum = (TextView) findViewById(R.id.appeal_content_text_num);
		mSubmit = (TextView) findViewById(R.id.appeal_bt);
		
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
		mEt.addTextChangedListener(this);
	}
	
	/**
	 * Never finishes here; the screen closes only from the dialog's yes button or after a
	 * successful submit.
	 */
	@Override
	public void onBackPressed() {
		showCancelAppealDialog();
	}
	
	/**
	 * The dialog cannot be cancelled or dismissed by an outside touch, so the user must pick yes
	 * (dismiss and finish) or no (dismiss and stay). show is skipped while the activity is already
	 * finishing, but the listeners are still attached.
	 */
	private void showCancelAppealDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
		View view = View.inflate(this, R.layout.dialog_t2_title_txt_2_blue_bt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if(!isFinishing()){
			dialog.show();
		}
		TextView tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		TextView tv_dialog_enter = (TextView) view.findViewById(R.id.tv_dialog_enter);
		TextView tv_dialog_center_txt= (TextView) view.findViewById(R.id.tv_dialog_center_txt);
		tv_dialog_center_txt.setText(R.string.dialog_content_cancel_appeal2);
		tv_dialog_enter.setText(R.string.dialog_bt_yes);
		tv_dialog_cancel.setText(R.string.dialog_bt_no);
		tv_dialog_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * Sends nothing when there is no current user, so pressing submit then has no visible effect.
	 */
	private void reportAppeal(String content){
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf!=null){
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("type", 1);
			param.put("content", content);
			DataService.reportAppeal(param, this, handler);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appeal_bt:
			reportAppeal(TextManager.getStringByET(mEt));
			break;
		case R.id.action_bar_left_text:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is read as a String. TextUtils.isEmpty treats both null and "" as empty and
			// picks outcome 1; any other text picks outcome 2. The screen finishes in either case.
			case 1003:
				showToast(R.string.toast_appeal_commit);
				String content = (String) msg.obj;
				if(TextUtils.isEmpty(content)){
					//情况1申诉成功
					BroadcastUtil.bToMainFragment(1, AppealActivity.this);
				}else{
					//情况2次申诉
					BroadcastUtil.bToMainFragment(2, AppealActivity.this);
				}
				finish();
				break;
			default:
				break;
			}
		};

	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Runs after every edit. The length goes through the text_limit_140 format string, and submit
	 * is enabled at five or more characters: 4 leaves it disabled, 5 enables it, and deleting back
	 * to 4 disables it again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int number = s.length();
		mNum.setText(String.format(getString(R.string.text_limit_140),number));
		if(number >= 5){
			mSubmit.setEnabled(true);
		}else{
			mSubmit.setEnabled(false);
		}
	}

	
	
	
	
}
