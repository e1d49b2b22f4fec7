/*
 * Collects a phone number or email and a verification code for four flows (register, update
 * password, forget password, bind phone), chosen by the "intent_extra_branch" extra. onCreate sets
 * the title, input limits and button label for that branch, and onClick either asks DataService
 * for a code or checks the input and submits it. Replies come back as messages to handler: 1001
 * starts a countdown that a Timer drives by posting 1002 once a second, 1003 opens the password
 * input screen, and 1006 ends the bind flow. The countdown's state lives in the get-code button's
 * text and tag, and verifyVcode reads that text.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkinManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册、修改密码、忘记密码和绑定手机共用的输入手机号码(或邮箱)和验证码页面
 */
public class PwdSetActivity extends BaseActivity {

	/**
	 * Action that MyBroadcastReceiver is registered for; handler case 1006 sends it after a
	 * successful bind, and receiving it finishes the activity.
	 */
	private static final String ACTION = PwdSetActivity.class.getSimpleName();

	/**
	 * Branch codes taken from the intent; the same value is also sent to the server as
	 * "captchaType".
	 */
	public static final int REGISTER = 1;
	public static final int UPDATE_PWD = 2;
	public static final int FORGET_PWD = 3;
	public static final int BIND_PHONE = 4;
	/**
	 * 判断输入框输入的是电话号码还是email - 值为 INPUT_TYPE_ERROR 时代表格式不正确 - 值为
	 * INPUT_TYPE_PHONE 时代表是电话号码 - 值为 INPUT_TYPE_EMAIL 时代表是email
	 */
	private static final int INPUT_TYPE_ERROR = -1;
	/**
	 * Values returned by verifyPhoneOrEmail and passed to DataService.getCaptcha as the code type.
	 */
	private static final int INPUT_TYPE_PHONE = 1;
	private static final int INPUT_TYPE_EMAIL = 2;

	// 手机号码最长为11位
	private static final int PHONE_MAX_LENGTH = 11;

	// 获取验证码倒计时
	public int time = 5;

	private Intent intent;
	/**
	 * Stays -1 when the extra is missing, so the switch in onCreate falls to default and leaves
	 * the layout as it is.
	 */
	private int branch;
	/**
	 * Read only in the BIND_PHONE branch: 1000 means verify the code and go to the next step, any
	 * other value shows mFourEt for the original password and binds directly with type 1001.
	 */
	private int bindPhoneType;
	private EditText mFirstEt;
	private EditText mTwoEt;
	private EditText mThreeEt;
	private EditText mFourEt;
	private View mTwoEtView;
	private View mThreeEtView;
	private View mFourtView;
	private EditText mVcodeEt;
	private TextView mFinish;
	
	private TextView mGetVCodeBt;
	private View mGetVCodeRootView;
	private Resources rs;
	private String tag = PwdSetActivity.class.getSimpleName();
	private BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();

	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_pwd_set);
		// Registered before any setup so that a later broadcast of ACTION closes this screen;
		// onDestroy unregisters it.
		BroadcastUtil.register(this, broadcastReceiver, new IntentFilter(ACTION));
		super.onCreate(savedInstanceState);
		intent = getIntent();

		branch = intent.getIntExtra("intent_extra_branch", -1);

		mFirstEt = (EditText) findViewById(R.id.editText1);

		mTwoEt = (EditText) findViewById(R.id.editText2);
		mThreeEt = (EditText) findViewById(R.id.editText3);
		mFourEt = (EditText) findViewById(R.id.editText4);

		mTwoEtView = findViewById(R.id.editText2view);
		mThreeEtView = findViewById(R.id.editText3view);
		mFourtView = findViewById(R.id.editText4view);

		mVcodeEt = (EditText) findViewById(R.id.input_phone_v_code_et);
		View mGetVCodeRoot = findViewById(R.id.input_v_coe_root);

		mFinish = (TextView) findViewById(R.id.pwd_set_finish);
		mGetVCodeBt = (TextView) findViewById(R.id.input_phone_get_v_code_bt);
		
		 mGetVCodeRootView = findViewById(R.id.input_v_coe_root_view);
		rs = getResources();

		switch (branch) {
		case REGISTER:
		case FORGET_PWD:
		case UPDATE_PWD:
		case BIND_PHONE:
			if (REGISTER == branch) {
				TitleManager.addView(this, R.string.action_bar_input_phone);
			}else if(BIND_PHONE==branch){
				TitleManager.addView(this, R.string.action_bar_set_bind_phone);
			} else {
				TitleManager.addView(this, R.string.action_bar_v_code);
			}
			/*
			 * 只允许输入手机号码时,限定为数字输入并限制长度
			 */
			if (branch == REGISTER||BIND_PHONE==branch || branch==UPDATE_PWD
				) {
				// Caps the field at 11 characters and switches to numeric input; FORGET_PWD is
				// left out so an email address can still be typed.
				InputFilter[] fileter = { new InputFilter.LengthFilter(
						PHONE_MAX_LENGTH) };
				mFirstEt.setFilters(fileter);
				mFirstEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if(branch==FORGET_PWD)
				mFirstEt.setHint(R.string.hint_input_phone_or_email);
			else
				mFirstEt.setHint(R.string.hint_input_phone);

			mGetVCodeRoot.setVisibility(View.VISIBLE);
			mGetVCodeRootView.setVisibility(View.VISIBLE);

			// Only BIND_PHONE gets past this check, since the outer case accepts just the four
			// branch codes.
			if (branch != FORGET_PWD && branch != UPDATE_PWD && branch != REGISTER) {
				bindPhoneType = intent.getIntExtra("bindPhoneType", -1);
				// Without a bind type the screen cannot choose a flow, so it finishes and returns
				// before initTheme.
				if (bindPhoneType == -1) {
					To.show(PwdSetActivity.this, R.string.toast_error);
					finish();
					return;
				}
				if (bindPhoneType == 1000) {
					mFinish.setText(R.string.next_step);
				} else {
					mFinish.setText(R.string.finish);
					mFourEt.setVisibility(View.VISIBLE);
					mFourtView.setVisibility(View.VISIBLE);
				}

			} else {
				mFinish.setText(R.string.next_step);

			}

			break;

		default:
			break;
		}
		initTheme();

	}
	
	private void initTheme(){
		// Skin text colour is applied only when the skin drawable exists and the colour is not -1.
		Drawable secret_create = SkinManager.getDrawable(6, this);
		if(secret_create!=null){
			mFinish.setBackgroundDrawable(secret_create);
			int color = SkinManager.getColor(2001, this);
			if(color!=-1){
				mFinish.setTextColor(color);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.input_phone_get_v_code_bt:
			String phoneOrEmailStr = UIManager.getStringByET(mFirstEt);
			// Defaults to phone because UPDATE_PWD and BIND_PHONE check the phone format inline
			// and never call verifyPhoneOrEmail.
			int result = INPUT_TYPE_PHONE;
			/*
			 * 手机号码和邮箱的格式在此做统一的验证, 同时手机号码和邮箱通过统一的接口获取验证码
			 */
			if(UPDATE_PWD==branch || BIND_PHONE==branch){
				if(TextUtils.isEmpty(phoneOrEmailStr))
				{
					To.show(this, R.string.toast_empty_phone);
					return;
				}
				if(!TextManager.isStandardPNFormat(phoneOrEmailStr))
				{
					To.show(this, R.string.toast_phone_format_error);
					return;
				}
					
			}else{
				// REGISTER and FORGET_PWD may yield INPUT_TYPE_EMAIL here; on error
				// verifyPhoneOrEmail has already shown the toast.
				result = verifyPhoneOrEmail(phoneOrEmailStr);
				if (result == INPUT_TYPE_ERROR) {
					return;
				}
			}
			MyJSONObject param = new MyJSONObject();
				param.put("userName", phoneOrEmailStr);
				param.put("captchaType", branch);
			// On success the handler gets message 1001 with the code type, which sets the
			// countdown length.
			DataService.getCaptcha(param, result, this, handler);
			break;
		case R.id.pwd_set_finish:
			/*
			 * 验证输入的信息: 先验证手机号码或邮箱的格式, 再判断获取验证码按钮是否可以重新获取验证码以及验证码是否有效
			 */
			switch (branch) {
			case REGISTER:
			case FORGET_PWD:
			case UPDATE_PWD:
			case BIND_PHONE:
				String phoneOrEmailEtStr = UIManager.getStringByET(mFirstEt);
				if(UPDATE_PWD==branch || BIND_PHONE==branch){
					// A valid phone then passes verifyPhoneOrEmail below as INPUT_TYPE_PHONE, so
					// no second toast appears.
					if(TextUtils.isEmpty(phoneOrEmailEtStr)||!TextManager.isStandardPNFormat(phoneOrEmailEtStr))
					{
						To.show(this, R.string.toast_phone_format_error);
						return;
					}
				}
				int result1 = verifyPhoneOrEmail(phoneOrEmailEtStr);
				if (result1 == INPUT_TYPE_ERROR)
					return;
				// The button label tells whether a code is pending: while counting down it shows
				// seconds, otherwise one of the two get-code labels.
				String getVcodeStr = UIManager.getStringByTV(mGetVCodeBt);
				String vCodeEtStr = UIManager.getStringByET(mVcodeEt);

				if (verifyVcode(getVcodeStr, vCodeEtStr)) {
					if (branch == BIND_PHONE) {
						if (bindPhoneType != -1) {
							if (bindPhoneType == 1000) {
								verifyCaptcha(phoneOrEmailEtStr, vCodeEtStr);
							} else {
								// 验证原密码是否可用
								String pwd = TextManager.getStringByET(mFourEt);
								// The original password must be at least 6 characters before the
								// bind request is sent.
								if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
									bindMobile(phoneOrEmailEtStr, vCodeEtStr, pwd, 1001);
								} else {
									showToast(R.string.toast_original_pwd_error);
								}
							}
						} else {
							To.show(PwdSetActivity.this, R.string.toast_error);
							finish();
						}
					} else {
						verifyCaptcha(phoneOrEmailEtStr, vCodeEtStr);
					}
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 调校验验证码接口
	 * 
	 * @param phoneOrEmailEtStr
	 * @param vCodeEtStr
	 */
	private void verifyCaptcha(String phoneOrEmailEtStr, String vCodeEtStr) {
		MyJSONObject json = new MyJSONObject();
		json.put("userName", phoneOrEmailEtStr);
		json.put("captcha", vCodeEtStr);
		json.put("captchaType", branch);
		DataService.verifyCaptcha(json, this, handler);
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param phoneOrEmailEtStr
	 * @param vCodeEtStr
	 * @param pwdEtStr
	 * @param type
	 */
	private void bindMobile(String phoneOrEmailEtStr, String vCodeEtStr, String pwdEtStr, int type) {
		// No request is sent when there is no current user.
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf != null) {
			MyJSONObject json = new MyJSONObject();
			json.put("userId", mySelf.getUserId());
			json.put("mob", phoneOrEmailEtStr);
			json.put("captcha", vCodeEtStr);
			if (!TextUtils.isEmpty(pwdEtStr)) {
				// The password is sent only after passing through MoMaUtil.md5, never as typed.
				json.put("pwd", MoMaUtil.md5(pwdEtStr));
			}
			json.put("type", type);
			DataService.bindMobile(json, this, handler);
		}

	}

	/**
	 * 验证验证码是否可用 1.判断获取验证码按钮是否可以重新获取验证码 2.验证码为空或格式不正确时给出提示
	 * 
	 * @param vcodeStr
	 * @param vCodeEtStr
	 * @return 验证码是否可用
	 */
	private boolean verifyVcode(String vcodeStr, String vCodeEtStr) {
		// If the label is back to a get-code string, no code is pending; after a 60-second
		// countdown ends, stopTimer sets the retry label, so a code typed then is rejected here.
		if (TextUtils.equals(vcodeStr, rs.getString(R.string.agin_get_v_code))
				|| TextUtils.equals(vcodeStr, rs
						.getString(R.string.get_v_code))) {
			showToast(R.string.toast_v_code_than_time);
			return false;
		} else if (TextUtils.isEmpty(vCodeEtStr)
				|| !TextManager.isStandardAuthCodeDigit(vCodeEtStr)) {
			showToast(R.string.toast_v_code_error);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 验证手机号码、EMAIL地址的格式
	 * 
	 * @param phoneOrEmailStr
	 * @return -1 代表格式不正确 1 代表是电话号码 2 代表是email
	 */
	private int verifyPhoneOrEmail(String phoneOrEmailStr) {
		int result = INPUT_TYPE_ERROR;
		if (TextUtils.isEmpty(phoneOrEmailStr)) {
			showToast(R.string.toast_phone_email_error);
		} else if (TextManager.isIntStr(phoneOrEmailStr)) {
			if (!TextManager.isStandardPNFormat(phoneOrEmailStr)) {
				showToast(R.string.toast_phone_email_error);
			} else {
				result = INPUT_TYPE_PHONE;
			}
		} else {
			if (!TextManager.isStandardEmailFormat(phoneOrEmailStr)) {
				showToast(R.string.toast_phone_email_error);
			} else {
				result = INPUT_TYPE_EMAIL;
			}
		}
		return result;
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen whenever ACTION is received, including from another instance
			// after a bind.
			finish();
		}

	}
	
	private Handler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				HashMap<String, Object> mMap = (HashMap<String, Object>) msg.obj;

				int codeResult = (Integer) mMap.get("result");
				// 1，手机验证码，2，邮箱验证码
				if (codeResult == 2) {
					// Result 2 means an email code with a 180-second countdown; any other result
					// gives 60 seconds.
					time = 180;
				} else {
					time = 60;
				}
				startTimer();
				mVcodeEt.requestFocus();
				break;
			// 倒计时每秒触发一次
			case 1002:
				// The tag holds the seconds left: a tag of 60 becomes 59 and the button shows
				// "59s"; when it reaches 0, stopTimer restores the retry label instead.
				int temp = (Integer) mGetVCodeBt.getTag();
				temp = temp - 1;
				if (temp == 0) {
					stopTimer();
				} else {
					mGetVCodeBt.setText(temp+"s");
					mGetVCodeBt.setTag(temp);
				}
				break;

			case 1003:
				HashMap<String, Object> vMap = (HashMap<String, Object>) msg.obj;
				if (vMap != null) {
					String userName = (String) vMap.get("userName");
					String captcha = (String) vMap.get("captcha");
					// Each branch opens the password input screen with its own mode: 5 forget, 7
					// register, 8 bind, 6 otherwise (update password).
					if (FORGET_PWD == branch) {
						SkipManager.goPwdInput(userName, captcha,
								5,
								PwdSetActivity.this);
					} else if (REGISTER == branch) {
						SkipManager.goPwdInput(userName, captcha,
								7,
								PwdSetActivity.this);
					} else if(BIND_PHONE ==branch){
						SkipManager.goPwdInput(userName, captcha,
								8,
								PwdSetActivity.this);
					} else {
						SkipManager
								.goPwdInput(userName, captcha,
										6,
										PwdSetActivity.this);
					}
				}
				break;
			case 1006:
				// The toast depends on whether this was a first bind (1000) or a change of phone.
				if (bindPhoneType != -1) {
					if (bindPhoneType == 1000) {
						To.show(PwdSetActivity.this, R.string.toast_bind_phone_success);
					} else {
						To.show(PwdSetActivity.this, R.string.toast_update_phone_success);
					}
				}
				finish();
				// After finishing, ACTION is broadcast so other open instances also close, and
				// SetActivity is notified.
				sendBroadcast(new Intent(ACTION));
				SetActivity.sendBroadcast(PwdSetActivity.this);
				break;
			}
		}
	};

	/**
	 * 通过TIMER控制定时方法的调用
	 * 
	 */
	private void startTimer() {
		// Cancelling any running task first keeps two tasks from both posting 1002, which would
		// count down twice per second.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		mGetVCodeBt.setText(time+"s");
		// Seeds the tag that case 1002 decrements; the button is disabled so no second request
		// starts mid-countdown.
		mGetVCodeBt.setTag(time);
		mGetVCodeBt.setEnabled(false);
		mGetVCodeBt.setClickable(false);
		timerTask = new TimerTask() {
			@Override
			public void run() {

				// The task runs on the Timer's thread, so it only posts 1002 and the button is
				// updated in handleMessage.
				MHandler.sendSuccessMsg(1002, null, handler);
			}
		};
		// One Timer is reused for every countdown; the task first runs after one second and then
		// every second.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(timerTask, 1000L,
				1000L);
	}

	/**
	 * Only the task is cancelled; the Timer stays for the next countdown and is cancelled in
	 * onDestroy.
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

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// Cancelling the Timer stops further 1002 ticks from reaching the handler after the views
		// are gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
