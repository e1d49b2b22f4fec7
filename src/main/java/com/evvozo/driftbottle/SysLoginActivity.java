/*
 * Signs a user in either with a typed name and password or through a third-party platform account,
 * and sends every outcome through one handler. The title bar's right text checks the two fields
 * and calls sysLogin. The platform callbacks post codes 1001 to 1003 to the handler, and a
 * completed authorization goes on to unionLogin, which stores the platform profile in fields
 * before asking whether the account is new. Codes 1000, 1004 and 1006 are not posted here; the
 * DataService requests are given the handler for their results. The profile fields must be filled
 * before code 1000 arrives, because that case passes them on to registration.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.net.DataService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SysLoginActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{

	private EditText mPhoneOrEMail;
	private EditText mPwd;
	
	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	
	public static final int RECEIVER_LOGIN_SUCCESS = 0;
	
	private String userType = "";

	/**
	 * Formats the current time from the year down to milliseconds as one digit string, so two
	 * calls within the same millisecond return the same value.
	 */
	public static synchronized String getId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return "" + sdf.format(new Date());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come first, because setTitleBar looks up the title text views in
		// this layout.
		setContentView(R.layout.activity_login);
		setTitleBar();
		super.onCreate(savedInstanceState);
	}

	private void setTitleBar() {
		TitleManager.addView(this, R.drawable.action_bar_back_black, R.string.action_bar_login,R.string.action_bar_login_right_btn);
		TitleManager.setBackgroundTransparent(this);
		TextView title = (TextView) findViewById(R.id.action_bar_middle_text);
		title.setTextColor(getResources().getColor(R.color.black_action_bar));
		
		TextView titleRight = (TextView) findViewById(R.id.action_bar_right_text);
		titleRight.setTextColor(getResources().getColor(R.color.black_action_bar));
		
	}
	
	@Override
	public void initViews() {
		mPhoneOrEMail = (EditText) findViewById(R.id.et_mail);
		mPwd = (EditText) findViewById(R.id.et_psw);
		super.initViews();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//忘记密码
		case R.id.forget_pwd:
			SkipManager.goPwdSet(this, 3);
			break;
		
		case R.id.action_bar_right_text:
			String name = TextManager.getStringByET(mPhoneOrEMail);
			String pwd = TextManager.getStringByET(mPwd);
			// The name is checked before the password, and each check returns early, so a click
			// shows at most one toast.
			if (TextUtils.isEmpty(name)) {
				To.show(this, R.string.toast_phone_email_cannot_null);
				return;
			}

			if (TextUtils.isEmpty(pwd)) {
				To.show(this, R.string.toast_pwd_cannot_null);
				return;
			}
			sysLogin(name, pwd);
			break;
		default:
			break;
		}
	}

	/**
	 * The platform profile saved by unionLogin, read back when the account turns out to be unbound
	 * (code 1000).
	 */
	private String icon;
	private String userName;
	private String partUserId; 
	private String gender;
	private String token; 

	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1004:
				// Code 1004 carries the signed-in User; it is handed to DataService, and then the
				// login screen closes.
				User u = (User) msg.obj;
				DataService.loginSuccessInitData(SysLoginActivity.this, u);
				finish();
				break;
				
			case 1000:
				// 第三方账号未绑定
				RegisterActivity.start(SysLoginActivity.this, userName, icon, partUserId,gender,userType, token);
				break;
				
			case 1006:
				To.show(SysLoginActivity.this, msg.obj);
				break;	
			case 1003: 
				To.show(SysLoginActivity.this, R.string.toast_login_cancel);
				break;
				
			case 1002:
				// msg.obj here is the Throwable from onError; matching its simple class name picks
				// the "not installed" message for the WeChat client without referencing that
				// class.
				if ("WechatClientNotExistException".equals(msg.obj.getClass()
						.getSimpleName())) {
					To.show(SysLoginActivity.this, R.string.toast_not_install_wechat);
				} else {
					To.show(SysLoginActivity.this, R.string.toast_login_fail);
				}
				break;
				
				// 第三方授权完成，进行统一登录
			case 1001:
				unionLogin((Platform) msg.obj);
				break;
			}
		}
	};

	/**
	 * 取消第三方登录
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		MHandler.sendSuccessMsg(1003, plat, handler);
	}

	/**
	 * 第三方登录成功
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// All three platform callbacks only post a code to the handler; the real work happens in
		// handleMessage.
		MHandler.sendSuccessMsg(1001, plat, handler);
	}

	/**
	 * 第三方登录失败
	 */
	@Override
	public void onError(Platform plat, int action, Throwable t) {
		MHandler.sendSuccessMsg(1002, t, handler);
	}
	
	/**统一登录（第三方已登录），查询是否为新用户*/
	private void unionLogin(Platform plat) {
		// PlatformDb holds the authorized account's profile and token, which are copied into
		// fields before the request so the 1000 case can reuse them.
		PlatformDb db = plat.getDb();

		icon = db.getUserIcon();
		userName = db.getUserName();
		partUserId = db.getUserId();
		gender = db.getUserGender();
		token = db.getToken(); 
		MyJSONObject param = new MyJSONObject();
		param.put("userType", userType);
		param.put("partUserId", partUserId);
		param.put("token", token);
		
		DataService.queryIsNewUser(param, this, handler);
	}
	
	public void sysLogin(String name, String pwd) {
		MyJSONObject param = new MyJSONObject();
		param.put("userName", name);
		// Only the MD5 digest from MoMaUtil is sent, never the typed password.
		param.put("pwd", MoMaUtil.md5(pwd));
		DataService.login(param,this, handler);
	}
}
