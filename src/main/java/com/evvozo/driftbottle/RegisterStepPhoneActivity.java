/*
 * Runs the first registration step: the user enters a phone number or email, requests a
 * verification code, then submits the code to the server for checking before moving to the next
 * registration screen. onClick sends the get-code button to getVcode, and sends the action-bar
 * next button through verifyPhoneOrEmail, verifyVcode and verifyCaptcha. Each network call goes
 * through DataService with the shared handler, and that handler's message codes drive the rest of
 * the flow. A 1001 reply starts a countdown in which a TimerTask posts 1002 every second, and the
 * remaining seconds are kept in the button's tag. A 1003 reply passes the entered number and code
 * to SkipManager.goRegister, with arguments chosen by the branch read from the launching intent,
 * while a broadcast receiver closes the screen on a login-success broadcast.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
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
 * 注册界面第一步-手机/邮箱验证码验证
 * 
 */
public class RegisterStepPhoneActivity extends BaseActivity
{
	
	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	
	public static final int REGISTER_STEP_PHONE = 1;
	public static final int REGISTER_STEP_THREE = 2;
	
	/**  注册使用手机号码*/
	public static final String INTENT_KEY_PHOHE = "phone";
	
	/** 获取验证码的类型，注册手机验证码 */
	public static final int GET_VCODE_TYPE_REGISTER_PHONE = 1;
	
	/** 输入信息类型,输入失败 */
	private static final int INPUT_TYPE_ERROR = -1;
	
	/** 输入信息类型，手机号码 */
	private static final int INPUT_TYPE_PHONE = 1;
	
	/** 输入信息类型，邮箱 */
	private static final int INPUT_TYPE_EMAIL = 2;
	
	/**
	 * Activity Action
	 */
	private static final String ACTION = RegisterStepPhoneActivity.class.getSimpleName();
	
	/**
	 * 手机号码最大长度
	 */
	private static final int PHONE_MAX_LENGTH = 11;
	
	/**
	 * 密码最大长度
	 */
	private static final int PWD_MAX_LENGTH = 32;
	
	
	/**
	 * Countdown length in seconds, used only to seed the button tag in startTimer; the 1001 reply
	 * sets it to 180 or 60 before each start, so the initial 5 is replaced whenever a code request
	 * succeeds.
	 */
	public int time = 5;
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * Number and code echoed back in the 1003 verification reply, kept for the jump to the next
	 * step.
	 */
	private String inputPhone;
	private String inputCaptcha;
	
	public static final int RECEIVER_LOGIN_SUCCESS = 0;
	
	// 注册分支
	private int branch;
	/**
	 * Profile fields copied from the intent only when branch is 2 and forwarded to goRegister in
	 * the 1003 reply; they stay null for other branches.
	 */
	private String nickName,partUserId,token,gender,userType,headImg;
	private Intent intent;
	
	private EditText mVcodeEt;// 接收验证码
	private TextView mGetVCodeBt;// 获取验证码按钮
	private View mGetVCodeRoot;//获取验证码根布局
	private String tag = RegisterStepPhoneActivity.class.getSimpleName();
	private  View relEdUserPhone;
	private EditText etUserPhone;// 电话号码输入框
	private Resources rs;
	private View mSetExchangePwRoot;
	private int bindPhoneType;
	/**
	 * Created at field initialisation so it already exists when onCreate registers it; it finishes
	 * this screen on a login-success broadcast.
	 */
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_register_step_phone);
		startRegisterReceiver();
		super.onCreate(savedInstanceState);
		rs = getResources();
		intent = getIntent();
		// Branch 1 continues with only the phone and code, and branch 2 also carries profile
		// fields; without the extra it is -1, and a successful code check then opens no next step.
		branch = intent.getIntExtra("intent_extra_branch", -1);
		if(branch == 2){
			headImg = intent.getStringExtra("headImg");
			nickName = intent.getStringExtra("nickName");
			partUserId = intent.getStringExtra("partUserId");
			gender = intent.getStringExtra("gender");
			userType = intent.getStringExtra("userType");
			token = intent.getStringExtra("token");
		}
		setTitleText();
		relEdUserPhone = findViewById(R.id.rel_user_phone);
		mGetVCodeRoot = findViewById(R.id.input_v_coe_root); 
		mSetExchangePwRoot = findViewById(R.id.lin_set_exchange_password);
		etUserPhone = (EditText) findViewById(R.id.et_user_phone);
		mVcodeEt = (EditText) findViewById(R.id.input_phone_v_code_et);
		mGetVCodeBt = (TextView) findViewById(R.id.input_phone_get_v_code_bt);
	}
	
	// 开启注册广播
	private void startRegisterReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(LoginChoseActivity.ACTION);
		BroadcastUtil.register(this, receiver, filter);
	}
	
	/**
	 * Each check shows its own toast and stops the chain on failure, so verifyCaptcha is sent only
	 * when the address parses as a phone or email and verifyVcode accepts the code.
	 */
	public void onClick(View v)
	{
		String phoneOrEmailEtStr;
		String vCodeEtStr;// 验证码输入框
		String getVcodeStr;
		int verifyPhoneOrEmailResult;
		switch (v.getId())
		{
			case R.id.action_bar_right_text:
				phoneOrEmailEtStr = UIManager.getStringByET(etUserPhone);
				verifyPhoneOrEmailResult = verifyPhoneOrEmail(phoneOrEmailEtStr);
				if(verifyPhoneOrEmailResult != INPUT_TYPE_ERROR)
				{
					// The button text shows whether a countdown is running; verifyVcode rejects
					// the attempt while it shows the idle get-code wording.
					getVcodeStr = UIManager.getStringByTV(mGetVCodeBt);
					vCodeEtStr = UIManager.getStringByET(mVcodeEt);
					if(verifyVcode(getVcodeStr, vCodeEtStr))
					{
						verifyCaptcha(phoneOrEmailEtStr, vCodeEtStr);
					}
				}
				break;
			case R.id.input_phone_get_v_code_bt:
				getVcode(branch);
				break;
			default:
				break;
		}
	}
	
	private void setTitleText()
	{
		TitleManager.addView(this, R.drawable.action_bar_back_black, R.string.action_bar_register_phone, R.string.action_bar_next_step);
		TitleManager.setBackgroundTransparent(this);
		TextView middle = (TextView) findViewById(R.id.action_bar_middle_text);
		middle.setTextColor(getResources().getColor(R.color.black_action_bar));
		TextView right = (TextView) findViewById(R.id.action_bar_right_text);
		right.setTextColor(getResources().getColor(R.color.black_action_bar));
	}
	
	@Override
	protected void onDestroy()
	{
			// Cancelling the Timer discards any scheduled countdown task, so no further 1002 ticks
			// are queued after the screen is destroyed.
			unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 
	 * startTimer：开启倒计时.
	 * 
	 */
	private void startTimer()
	{
		// Cancelling the previous task first keeps a second code request from running two
		// countdowns on the same Timer, which would decrement twice per second.
		if(timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		
		// The tag holds the remaining seconds, and the 1002 branch reads and rewrites it instead
		// of the time field; the first label uses a plain "s" suffix, and later ticks use the
		// R.string.time format.
		mGetVCodeBt.setText(time + "s");
		mGetVCodeBt.setTag(time);
		mGetVCodeBt.setEnabled(false);
		mGetVCodeBt.setClickable(false);
		
		timerTask = new TimerTask()
		{
			
			@Override
			public void run()
			{
				// Runs on the Timer thread, so it only posts code 1002 and leaves the button
				// update to the handler's 1002 branch.
				MHandler.sendSuccessMsg(1002, null, handler);
			}
		};
		
		// One Timer is reused across restarts: stopTimer cancels only the task, and the Timer
		// itself is cancelled in onDestroy.
		if(timer == null)
		{
			timer = new Timer();
		}
		// First tick after one second, then one per second; with time 60 the label goes 60s, 59,
		// 58 and so on, and stopTimer runs on the 60th tick, when the tag reaches 0.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * 
	 * stopTimer：停止倒计时.
	 * 
	 */
	private void stopTimer()
	{
		// Restores the re-send wording, which verifyVcode treats as having no active code, and
		// re-enables the button.
		mGetVCodeBt.setText(R.string.agin_get_v_code);
		mGetVCodeBt.setClickable(true);
		mGetVCodeBt.setEnabled(true);
		if(timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * 
	 * getVcode：获取验证码.
	 * 
	 * @param registerType
	 *            注册分支
	 * 
	 */
	private void getVcode(int registerType)
	{
		// 获取验证码发送参数
		int captchaType = getCaptchaType(registerType);
		// The address is validated again here, so the type passed to DataService.getCaptcha is
		// INPUT_TYPE_PHONE or INPUT_TYPE_EMAIL; an invalid entry only shows a toast and sends
		// nothing.
		String phoneOrEmailStr = UIManager.getStringByET(etUserPhone);
		int inputType = verifyPhoneOrEmail(phoneOrEmailStr);
		if(inputType != INPUT_TYPE_ERROR)
		{
			MyJSONObject param = new MyJSONObject();
			param.put("userName", phoneOrEmailStr);
			param.put("captchaType", captchaType);
			DataService.getCaptcha(param, inputType, this, handler);
		}
	}
	
	/**
	 * 
	 * getCaptchaType：获取解析的验证码类型.
	 * 
	 * @param registerType
	 *            注册类型
	 * @return getCaptchaType
	 * 
	 */
	private int getCaptchaType(int registerType)
	{
		// Every branch maps to captcha type 1: the default is 1 and the only case also sets 1, so
		// branch 2 or -1 gives the same value.
		int captchaType = 1;
		switch (registerType)
		{
			case GET_VCODE_TYPE_REGISTER_PHONE:
				captchaType = 1;
				break;
			default:
				break;
		}
		return captchaType;
	}
	
	/**
	 * 
	 * verifyCaptcha：解析、核对验证码.
	 * 
	 * @param phoneOrEmailEtStr
	 *            手机或者邮箱号码
	 * @param vCodeEtStr
	 *            输入的验证码
	 * 
	 */
	private void verifyCaptcha(String phoneOrEmailEtStr, String vCodeEtStr)
	{
			// Uses the same branch-to-type mapping as getVcode.
			int captchaType = getCaptchaType(branch);
			MyJSONObject json = new MyJSONObject();
			json.put("userName", phoneOrEmailEtStr);
			json.put("captcha", vCodeEtStr);
			json.put("captchaType", captchaType);
			DataService.verifyCaptcha(json, this, handler);
	}
	
	/**
	 * 
	 * bindMobile：绑定手机号码.
	 * 
	 * @param phone
	 *            手机号码
	 * @param captcha
	 *            验证码
	 * @param pwd
	 *            密码
	 * @param type
	 *            type
	 * 
	 */
	private void bindMobile(String phone, String captcha, String pwd, String type)
	{
		// Sends nothing when no user is signed in; a non-empty password is sent only as its
		// MoMaUtil.md5 digest, and an empty one is left out.
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if(mySelf != null)
		{
			MyJSONObject json = new MyJSONObject();
			json.put("userId", mySelf.getUserId());
			json.put("mob", phone);
			json.put("captcha", captcha);
			if(!TextUtils.isEmpty(pwd)) json.put("pwd", MoMaUtil.md5(pwd));
			json.put("type", type);
			
			DataService.bindMobile(json, this, handler);
		}
	}
	
	/**
	 * 
	 * setPwd:设置交易密码和登录密码. 
	 */
	private void setPwd(String phone, String captcha, String pwd, String type)
	{
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if(mySelf != null)
		{
			MyJSONObject json = new MyJSONObject();
			json.put("userId", mySelf.getUserId());
			json.put("mobile", phone);
			json.put("captcha", captcha);
			if(!TextUtils.isEmpty(pwd)) json.put("pwd",MoMaUtil.md5(pwd));
			json.put("setType", type);
			
			// Request code 1007 matches the handler's 1007 branch, which shows the success toast
			// and finishes.
			DataService.setPwd(json, this, 1007, handler);
		}
	}
	
	/**
	 * 
	 * updatePwd:修改交易密码和登录密码. 
	 */
	private void updatePwd(String phone, String captcha, String oldPwd, String pwd, String type)
	{
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if(mySelf != null)
		{
			MyJSONObject json = new MyJSONObject();
			json.put("userId", mySelf.getUserId());
			json.put("userName", phone);
			if(!TextUtils.isEmpty(oldPwd)) json.put("oldPwd", MoMaUtil.md5(oldPwd));
			if(!TextUtils.isEmpty(pwd)) json.put("newPwd", MoMaUtil.md5(pwd));
			json.put("captcha", captcha);
			json.put("updateType", type);
			
			// 1008 matches the handler's 1008 branch; the old and new passwords are each added
			// only when non-empty, and only as md5 digests.
			DataService.updatePwd(json, this, 1008, handler);
		}
	}
	
	/**
	 * 
	 * findPwd:重置交易密码. 
	 */
	private void findPwd(String phone, String captcha, String pwd, String type)
	{
		// Unlike the other password calls, this one needs no signed-in user and identifies the
		// account by the phone alone.
		MyJSONObject json = new MyJSONObject();
		json.put("userName", phone);
		if(!TextUtils.isEmpty(pwd)) json.put("newPwd", MoMaUtil.md5(pwd));
		json.put("captcha", captcha);
		json.put("findType", type);
		
		DataService.findPwd(json, this, 1009, handler);
	}
	
	private Handler handler = new MHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1001:
					// A result of 2 gives a 180-second wait and any other value gives 60; the
					// reply map must hold an Integer under "result", or the cast and unboxing
					// throw.
					int result = (Integer) ((HashMap<String, Object>) msg.obj).get("result");
					if(result == 2){
						time = 180;
					}else{
						time = 60;
					}
					startTimer();
					// Focus moves to the code field so the user can type the code just sent.
					mVcodeEt.requestFocus();
					break;
				case 1002:
					// 倒计时剩余秒数
					int time = (Integer) mGetVCodeBt.getTag();
					time--;
					if(time == 0)
					{
						stopTimer();
					}
					else
					{
						mGetVCodeBt.setText(String.format(rs.getString(R.string.time), time));
						mGetVCodeBt.setTag(time);
					}
					break;
				case 1003: // 核对验证码
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					if(map != null){
						inputPhone = (String) map.get("userName");
						inputCaptcha = (String) map.get("captcha");
						
						// Branch 1 passes 0 and the fixed type string "1000"; branch 2 passes 1
						// and forwards the nickname, partUserId, gender, userType and token, but
						// not headImg.
						if(branch == 1){
							SkipManager.goRegister(RegisterStepPhoneActivity.this,0,inputPhone,inputCaptcha,null,null,null,null,"1000",null);
						}
						else if(branch == 2){
							SkipManager.goRegister(RegisterStepPhoneActivity.this,1,inputPhone,inputCaptcha,null,nickName,partUserId,gender,userType,token);
						}
					}
					break;
				case 1006:
					// 1006 and 1007 both notify MlscOrderActivity and send SetActivity branch 1
					// before closing; only the toast text differs.
					To.show(RegisterStepPhoneActivity.this, R.string.toast_exchange_pwd_set_success_and_login_pwd);
					sendBroadcast(new Intent(MlscOrderActivity.ACTION));
					Intent intent = new Intent(SetActivity.ACTION);
					intent.putExtra("broadcast_extra_branch", 1);
					sendBroadcast(intent);
					finish();
					break;
				case 1007:
					To.show(RegisterStepPhoneActivity.this, R.string.toast_exchange_pwd_set_success);
					sendBroadcast(new Intent(MlscOrderActivity.ACTION));
					Intent intent2 = new Intent(SetActivity.ACTION);
					intent2.putExtra("broadcast_extra_branch", 1);
					sendBroadcast(intent2);
					finish();
					break;
				case 1008:
					// 1008 and 1009 notify only SetActivity, not MlscOrderActivity.
					To.show(RegisterStepPhoneActivity.this, R.string.toast_update_exchange_pwd_success);
					Intent intent3 = new Intent(SetActivity.ACTION);
					intent3.putExtra("broadcast_extra_branch", 1);
					sendBroadcast(intent3);
					finish();
					break;
				case 1009:
					To.show(RegisterStepPhoneActivity.this, R.string.toast_reset_exchange_pwd_success);
					Intent intent4 = new Intent(SetActivity.ACTION);
					intent4.putExtra("broadcast_extra_branch", 1);
					sendBroadcast(intent4);
					finish();
					break;
			}
		}
	};
	
	/**
	 * 
	 * verifyVcode：验证用户输入的验证码.
	 * 
	 * @param vcodeStr
	 *            获取验证码按钮上的文字
	 * @param vCodeEtStr
	 *            输入的验证码
	 * @return verifyVcode
	 * 
	 */
	private boolean verifyVcode(String vcodeStr, String vCodeEtStr)
	{
		boolean result = true;
		// Either idle wording means no code has been requested yet or the countdown has run out,
		// so the user has to request a code first.
		if(TextUtils.equals(vcodeStr, rs.getString(R.string.agin_get_v_code))
				|| TextUtils.equals(vcodeStr, rs.getString(R.string.get_v_code)))
		{
			To.show(RegisterStepPhoneActivity.this, R.string.toast_v_code_than_time);
			result = false;
		}
		else if(TextUtils.isEmpty(vCodeEtStr))
		{
			To.show(RegisterStepPhoneActivity.this, R.string.toast_v_code_no_input);
			result = false;
		}
		else if(!TextManager.isStandardAuthCodeDigit(vCodeEtStr))
		{
			To.show(RegisterStepPhoneActivity.this, R.string.toast_v_code_error);
			result = false;
		}
		return result;
	}
	
	/**
	 * 
	 * verifyPhoneOrEmail：检验手机号码或者邮箱.
	 * 
	 * @param phoneOrEmailStr
	 *            phoneOrEmailStr
	 * @return verifyPhoneOrEmail，INPUT_TYPE_PHONE,手机号码验证；INPUT_TYPE_EMAIL,邮箱验证
	 * 
	 */
	private int verifyPhoneOrEmail(String phoneOrEmailStr)
	{
		// Input made only of digits is judged as a phone number and anything else as an email; an
		// empty entry gets its own toast, and both format failures show the same phone-format
		// toast.
		int result = INPUT_TYPE_ERROR;
		if(TextUtils.isEmpty(phoneOrEmailStr))
		{
			To.show(this, R.string.toast_empty_phone_or_email);
		}
		else if(TextManager.isIntStr(phoneOrEmailStr))
		{
			if(!TextManager.isStandardPNFormat(phoneOrEmailStr))
			{
				To.show(RegisterStepPhoneActivity.this, R.string.toast_phone_number_format_error);
			}
			else
			{
				result = INPUT_TYPE_PHONE;
			}
		}
		else if(!TextManager.isStandardEmailFormat(phoneOrEmailStr))
		{
			To.show(RegisterStepPhoneActivity.this, R.string.toast_phone_number_format_error);
		}
		else
		{
			result = INPUT_TYPE_EMAIL;
		}
		return result;
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// This local branch is read from the broadcast extra, not the activity's field; only 0
			// (RECEIVER_LOGIN_SUCCESS) closes the screen, and a missing extra gives -1 and is
			// ignored.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch)
			{
				case RegisterStepPhoneActivity.RECEIVER_LOGIN_SUCCESS:
					RegisterStepPhoneActivity.this.finish();
					break;
			}
		}
	}
}
