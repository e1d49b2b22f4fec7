/*
 * Drives the verification-code step of the password and phone flows, with a branch number from the
 * launching intent selecting the behaviour. Only the UPDATE_PWD branch reshapes the form, into a
 * phone field, a code row and a next-step button. Requesting a code validates the input and calls
 * the server. On reply 1001 a countdown starts: a Timer posts 1002 every second and the handler
 * decrements the seconds stored in the button's tag until the button is re-enabled. Finishing
 * validates the phone and the code and asks the server to verify them; reply 1003 moves on to
 * password input, while reply 1006 shows a toast, finishes and broadcasts. A broadcast on this
 * class's own action finishes the screen.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  修改密码Activity
 *
 */

public class ModifyPwdActivity extends BaseActivity {

	/**
	 *  1 注册界面跳转过来
	 */
	public final static int REGISTER =  1;
	/**
	 * 2 重新设置密码跳转过来
	 */
	public final static int UPDATE_PWD =  2;
	/**
	 * 3  忘记密码跳转过来
	 */
	public final static int FORGET_PWD =  3;
	/**
	 * 4 绑定手机号
	 */
	public final static int BIND_PHONE =  4;
	/**
	 * 输入类型错误 
	 */
	private static final int INPUT_TYPE_ERROR = -1;
	/**
	 * 输入类型手机
	 */
	private static final int INPUT_TYPE_PHONE = 1 ;
	/**
	 * 输入类型邮箱
	 */
	private static final int INPUT_TYPE_EMAIL = 2;
	/**
	 * 启动修改密码
	 */
	private static final String ACTION = ModifyPwdActivity.class.getSimpleName();
	/**
	 * Applied as a length filter on the first field in the UPDATE_PWD branch.
	 */
	private static final int PHONE_MAX_LENGTH = 11;
	private static final int PWD_MAX_LENGTH = 32;
	/**
	 * 进入修改密码界面的分支 type
	 */
	private  int branch;
	
	private Intent intent;

	/**
	 *  发送验证码的view框
	 */
	private TextView mGetVCodeBt;
	/**
	 *  发送验证码的倒计时的tag
	 */
	public  int time=5;
	
	
	
	


	/**
	 *  日志标记
	 */
	private String tag = ModifyPwdActivity.class.getSimpleName();
	/**
	 *  确认完成按钮
	 */
	private TextView mFinish;
	/**
	 *  第一个输入控件 新密码(修改)/手机号(忘记密码)
	 */
	private EditText mFirstEt;
	private EditText mTwoEt;
	private View mTwoEtView;
	private EditText mThreeEt;
	private View mThreeEtView;
	private EditText mFourEt;
	private View mFourtView;
	/**
	 *  验证码输入框框
	 */
	private EditText mVcodeEt;
	/**
	 *  验证码框架
	 */
	private View mGetVCodeRootView;
	/**
	 *  定时器
	 */
	private Timer timer;
	/**
	 *  定时任务
	 */
	private TimerTask timerTask;
	private Resources rs;
	private BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
	/**
	 * Never assigned here, so it keeps 0 and case 1006 shows the update-phone toast; 1000 selects
	 * the bind toast and -1 suppresses both.
	 */
	private int bindPhoneType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_modify_pwd);
		// Registered before super.onCreate, so the receiver exists even before the rest of the
		// setup.
		BroadcastUtil.register(this, broadcastReceiver, new IntentFilter(ACTION));
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// A missing extra yields -1, which matches no branch, so the layout is left unchanged.
		branch = intent.getIntExtra("intent_extra_branch", INPUT_TYPE_ERROR);
		
		
		mFirstEt = (EditText) findViewById(R.id.editText1);
		mTwoEt = (EditText) findViewById(R.id.editText2);
		mThreeEt = (EditText) findViewById(R.id.editText3);
		mFourEt = (EditText) findViewById(R.id.editText4);
		mTwoEtView = findViewById(R.id.editText2view);
		mThreeEtView = findViewById(R.id.editText3view);
		mFourtView = findViewById(R.id.editText4view);

		mVcodeEt = (EditText) findViewById(R.id.input_phone_v_code_et);
		View mGetVCodeRoot = findViewById(R.id. input_v_coe_root);
		mFinish = (TextView) findViewById(R.id.pwd_set_finish);
		mGetVCodeBt = (TextView) findViewById(R.id. input_phone_get_v_code_bt);
		mGetVCodeRootView = findViewById(R.id.input_v_coe_root_view);
		
		rs=getResources();
		
		switch (branch) {	
		case UPDATE_PWD:
			TitleManager.addView(this, R.string.action_bar_v_code);
			InputFilter[] fileter = { new InputFilter.LengthFilter(PHONE_MAX_LENGTH) };
			mFirstEt.setFilters(fileter);
			mFirstEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			mFirstEt.setHint(R.string.hint_input_phone);
			mGetVCodeRoot.setVisibility(View.VISIBLE);
			mGetVCodeRootView.setVisibility(View.VISIBLE);
			mFinish.setText(R.string.next_step);
			break;
		}
		
		
	}

	/**
	 * Cancels any pending task first; otherwise two tasks would both decrement the same tag and
	 * the countdown would run twice as fast.
	 */
	private void startTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		mGetVCodeBt.setText(time + "s");
		// The tag holds the remaining seconds that each tick reads and decrements.
		mGetVCodeBt.setTag(time);
		mGetVCodeBt.setEnabled(false);
		mGetVCodeBt.setClickable(false);
		timerTask = new TimerTask() {
			// Runs on the Timer's thread, so it only posts to the handler and leaves the view
			// updates to the main thread.
			public void run() {
				MHandler.sendSuccessMsg(1002, null, handler);
			}
		};
		if (timer == null) {
			timer = new Timer();
		}
		// The first tick fires after one second and then every second; the single Timer is reused
		// across restarts.
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Cancels only the task; the Timer itself is cancelled in onDestroy.
	 */
	private void stopTimer() {
		mGetVCodeBt.setText(R.string.agin_get_v_code);
		mGetVCodeBt.setClickable(true);
		mGetVCodeBt.setEnabled(true);
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_phone_get_v_code_bt:
			String phoneOrEmailStr = UIManager.getStringByET(mFirstEt);
			
			int result ;
			// These branches accept only a phone number; the others also accept an email address.
			if (UPDATE_PWD == branch	|| BIND_PHONE == branch) {
				if (TextUtils.isEmpty(phoneOrEmailStr)) {
					To.show(this, R.string.toast_empty_phone);
					return;
				} else if ( !TextManager.isStandardPNFormat(phoneOrEmailStr)) {		
					To.show(this, R.string.toast_phone_format_error);
					return;
				}else{
					result = INPUT_TYPE_PHONE;
				}
				
			}else{
				result = verifyPhoneOrEmail(phoneOrEmailStr);
				if(result == INPUT_TYPE_ERROR){
					return;
				}
			}
			
			MyJSONObject param = new MyJSONObject();
			param.put("userName", phoneOrEmailStr);
			// The branch number is sent as the captcha type.
			param.put("captchaType", branch);
			
			// Passes 1 for phone or 2 for email, as determined above.
			DataService.getCaptcha(param, result, this, handler);
			break;
		case R.id.pwd_set_finish:
			switch (branch) {
			case UPDATE_PWD:
				String phoneOrEmailEtStr = UIManager.getStringByET(mFirstEt);
				if (UPDATE_PWD == branch) {
					if (TextUtils.isEmpty(phoneOrEmailEtStr)) {
						To.show(this, R.string.toast_empty_phone);
						return;
					} else if ( !TextManager.isStandardPNFormat(phoneOrEmailEtStr)) {		
						To.show(this, R.string.toast_phone_format_error);
						return;
					}
				} 
				// The button text shows whether a code is outstanding: while counting it reads
				// "Ns", and showing the get or get-again text means no code is pending.
				String getVcodeStr = UIManager.getStringByTV(mGetVCodeBt);
				String vCodeEtStr = UIManager.getStringByET(mVcodeEt);
				if (verifyVcode(getVcodeStr, vCodeEtStr)) {
					verifyCaptcha(phoneOrEmailEtStr, vCodeEtStr);
				}
				break;
			default:
				break;
			}
			break;
				
		
		}
	}

	private void verifyCaptcha(String phoneOrEmailEtStr, String vCodeEtStr) {
		MyJSONObject json = new MyJSONObject();
		json.put("userName", phoneOrEmailEtStr);
		json.put("captcha", vCodeEtStr);
		json.put("captchaType", branch);
		
		DataService.verifyCaptcha(json, this, handler);
		
	}

	/**
	 * Checks in order and stops at the first failure, which shows a toast: a code must have been
	 * requested, then entered, then be in the standard digit format.
	 */
	private boolean verifyVcode(String vcodeStr,
			String vCodeEtStr) {
		boolean result = true; 

		if (TextUtils.equals(vcodeStr, rs.getString(R.string.agin_get_v_code))	|| TextUtils.equals(vcodeStr, rs.getString(R.string.get_v_code))) {		
			To.show(this, R.string.toast_v_code_than_time);
			result = false;
		}else if (TextUtils.isEmpty(vCodeEtStr)) {			
			To.show(this, R.string.toast_v_code_no_input);
			result = false;
		}else if(!TextManager.isStandardAuthCodeDigit(vCodeEtStr))
		{
			To.show(this, R.string.toast_v_code_error);
			result =false;
		}
		return result;
	}



	/**
	 * An all-digit string is validated as a phone number and anything else as an email address, so
	 * a digit string in the wrong format is rejected rather than treated as an email; returns -1
	 * after showing a toast.
	 */
	private int verifyPhoneOrEmail(String phoneOrEmailStr) {

		int result = INPUT_TYPE_ERROR;
		if (TextUtils.isEmpty(phoneOrEmailStr)) {
			To.show(this, R.string.toast_empty_phone_or_email);
			
		} else if (TextManager.isIntStr(phoneOrEmailStr)) {
			
			if ( !TextManager.isStandardPNFormat(phoneOrEmailStr)) {		
				To.show(this, R.string.toast_phone_email_error);
			}else{
				result = INPUT_TYPE_PHONE;
			}
		} else {
			if ( !TextManager.isStandardEmailFormat(phoneOrEmailStr)) {
				To.show(this, R.string.toast_phone_email_error);
			}else{
				result = INPUT_TYPE_EMAIL;
			}
		}
		return result;
	}

	private Handler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1002:
				// With the tag at 60 the text becomes "59s"; when the tag goes from 1 to 0,
				// stopTimer restores the button.
				int time = (Integer) mGetVCodeBt.getTag();
				if (--time == 0) {
					stopTimer();
				} else {
					mGetVCodeBt.setText(time + "s");
					mGetVCodeBt.setTag(time);
				}
				break;
			case 1001:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// The map must be non-null here. A result of 2 gives a 180-second wait and any
				// other value gives 60.
				int result = (Integer) map.get("result");
				if (2 == result)
				{
					ModifyPwdActivity.this.time  = 180;
				}else{
					ModifyPwdActivity.this.time = 60;
				}
				startTimer();
				mVcodeEt.requestFocus();
				break;
			case 1003:
				HashMap<String, Object> map2 = (HashMap<String, Object>) msg.obj;
				if (map2!= null)
				{
					String userName = (String) map2.get("userName");
					String captcha = (String) map2.get("captcha");
					// Forwards the user name and captcha echoed by the server to the
					// password-input screen.
					SkipManager.goPwdInput(userName, captcha, 6,
							ModifyPwdActivity.this);
				}
				break;
			case 1006://绑定手机号
				if(bindPhoneType != -1){
					if(bindPhoneType==1000){//绑定手机号
						To.show(ModifyPwdActivity.this, R.string.toast_bind_phone_success);
					}else{
						To.show(ModifyPwdActivity.this, R.string.toast_update_phone_success);
					}
				}
				// Finishes first and then broadcasts this class's action, which also closes any
				// other instance of this screen listening on it.
				finish();
				sendBroadcast(new Intent(ACTION));							
				SetActivity.sendBroadcast(ModifyPwdActivity.this);	
				break;
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and cancels the timer so that no ticks post to the handler
		// after the screen is gone.
		unregisterReceiver(broadcastReceiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on this class's action closes this screen.
			finish();
		}

	}

}
