/*
 * Both fields are checked for emptiness, the password is hashed with MoMaUtil.md5, and
 * DataService.login replies to the handler. Reply 1004 runs the shared login setup and closes the
 * screen, opening the main screen first when started from the splash.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.net.DataService;

/**
 * 锁屏登录: shown at start while the screen lock is on ("fromSplash"). Only a login the server
 * accepts (account and password) opens the main screen; back leaves the app locked.
 */
public class LockScreenLoginActivity extends BaseActivity {

	private EditText mAccount;
	private EditText mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		TitleManager.addView(this, null, null, -1, R.string.action_bar_lock_screen, R.string.action_bar_login_right_btn, -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mAccount = (EditText) findViewById(R.id.et_mail);
		mPwd = (EditText) findViewById(R.id.et_psw);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forget_pwd:
			SkipManager.goPwdSet(this, 3);
			break;
		case R.id.action_bar_right_text:
			String name = TextManager.getStringByET(mAccount);
			String pwd = TextManager.getStringByET(mPwd);
			// The account is checked first, so with both fields empty only the account toast
			// shows.
			if (TextUtils.isEmpty(name)) {
				To.show(this, R.string.toast_phone_email_cannot_null);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				To.show(this, R.string.toast_pwd_cannot_null);
				return;
			}
			MyJSONObject param = new MyJSONObject();
			param.put("userName", name);
			// The server receives the md5 digest, not the typed text.
			param.put("pwd", MoMaUtil.md5(pwd));
			DataService.login(param, this, handler);
			break;
		default:
			break;
		}
	}

	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other reply leaves the screen open for another try.
			if (msg.what == 1004) {
				DataService.loginSuccessInitData(LockScreenLoginActivity.this, (User) msg.obj);
				// From the start screen nothing is under this one: the main screen opens.
				if (getIntent().getBooleanExtra("fromSplash", false)) {
					SkipManager.goMain(LockScreenLoginActivity.this);
				}
				// Closes in both cases; when not from the splash, the screen below shows again.
				finish();
			}
		}
	};
}
