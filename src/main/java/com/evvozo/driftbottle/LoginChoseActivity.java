/*
 * Offers three ways in: registration, account login, or third-party login through ShareSDK with
 * Sina Weibo, QQ or WeChat. For a third-party login, onClick records a user-type code and asks the
 * platform for the user. The SDK callbacks turn into handler messages 1001, 1002 or 1003. On 1001,
 * unionLogin copies the platform's name, id, gender and token into fields and asks the server
 * whether the user is new. The handler then either finishes the login with a User (1004) or sends
 * those fields to phone registration (1000). A broadcast on this class's name closes the screen
 * after a successful login elsewhere.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.To;
import com.elmetec.net.DataService;

import java.util.HashMap;

public class LoginChoseActivity extends BaseActivity implements PlatformActionListener{
	public static final String ACTION = LoginChoseActivity.class.getName();
	/**
	 * The value of broadcast_extra_branch that makes the receiver close this screen.
	 */
	public static final int RECEIVER_LOGIN_SUCCESS = 0;
	private String userName;
	private String partUserId;
	private String gender;
	private String token;
	
	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001://登录完成后
				unionLogin((Platform)msg.obj);
				break;
			case 1002://登陆错误
				// msg.obj is the Throwable from onError, recognised by its simple class name.
				if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {//判断未安装微信的错误类
					To.show(LoginChoseActivity.this, R.string.toast_not_install_wechat);
				}else {
					To.show(LoginChoseActivity.this, R.string.toast_login_fail);
				}
				break;
			case 1003://登录取消
				To.show(LoginChoseActivity.this, R.string.toast_login_cancel);
				break;
			case 1004:
				DataService.loginSuccessInitData(LoginChoseActivity.this, (User) msg.obj);
				break;
				
			case 1000://将第三方用户信息传给注册界面
				SkipManager.goRegisterStepPhone(LoginChoseActivity.this, 2, userName, partUserId, gender, userType, token);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * onClick sets this to the chosen platform's code, and it is sent with the new-user lookup; it
	 * stays empty for plain registration and account login.
	 */
	private String userType = ""; //用户的类型
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, which is ignored.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
			case RECEIVER_LOGIN_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_chose);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}
	@Override
	public void initDatas() {
		super.initDatas();
	}
	@Override
	public void initEvents() {
		// Registered for the action equal to this class name and unregistered in onDestroy.
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			SkipManager.goRegisterStepPhone(LoginChoseActivity.this, 1);
			break;
		case R.id.tv_login:
			SkipManager.goSysLogin(LoginChoseActivity.this);
			break;
		case R.id.ll_sina://用户类型的标识
			thirdPartyLogin(SinaWeibo.NAME);
			// userType is assigned after the SDK call but read only in unionLogin, which runs when
			// message 1001 is handled.
			userType = "1001";
			break;
		case R.id.ll_qq://用户类型的标识
			thirdPartyLogin(QQ.NAME);
			userType = "1002";
			break;
		case R.id.ll_webchat://用户类型的标识
			thirdPartyLogin(Wechat.NAME);
			userType = "1006";
			break;

		default:
			break;
		}
	}

	/**
	 * 第三方平台的授权 第一步
	 */
	private void thirdPartyLogin(String platName) {
		Platform plat = ShareSDK.getPlatform(platName);
		if(plat != null) {
			plat.setPlatformActionListener(LoginChoseActivity.this);
			if(TextUtils.equals(platName, SinaWeibo.NAME)) {
				//关闭SSO
				plat.SSOSetting(false);
			}
			PlatformDb pDb = plat.getDb();
			if(pDb != null) {
				//移除用户授权信息 确保下次再次进入到授权界面
				pDb.removeAccount();
			}
			// A loading state is signalled before the SDK answers through onComplete, onError or
			// onCancel.
			MHandler.sendLoading(handler);
			//回调OnComplete回调方法 第二步
			plat.showUser(null);
		}
	}
	
	/**
	 * 根据platform获取用户信息，并将其作为参数进行查询用户是否是已注册用户
	 */
	private void unionLogin(Platform platform) {
		PlatformDb dB = platform.getDb();
		userName = dB.getUserName();
		partUserId = dB.getUserId();
		gender = dB.getUserGender();
		// Kept in fields because case 1000 forwards them to phone registration.
		token = dB.getToken();
		MyJSONObject param = new MyJSONObject();
		param.put("userType", userType);
		param.put("partUserId", partUserId);
		param.put("token", token);
		// 查询是否为新用户
		DataService.queryIsNewUser(param, LoginChoseActivity.this, handler);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Each SDK callback becomes a handler message, so the follow-up UI work happens in
		// handleMessage.
		MHandler.sendSuccessMsg(1003, platform, handler);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		MHandler.sendSuccessMsg(1001, platform, handler);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		MHandler.sendSuccessMsg(1002, t, handler);
	}
}
