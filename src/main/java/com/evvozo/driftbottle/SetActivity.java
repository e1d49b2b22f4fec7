/*
 * Shows account settings and opens the screens that change them. initDatas sets the lock box from
 * stored preferences and queries the binding state; the 1002 reply stores mobile, userType and
 * isSetPwd and shows the phone. Those three fields then choose the mode in which onClick opens the
 * phone and exchange-password screens. The static sendBroadcast lets other screens trigger the
 * same query through the receiver.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;

/**
 * 设置: bound phone, login password, exchange password, screen lock and logout. Broadcasts on
 * ACTION (also MlscOrderActivity's) refresh the phone and password state.
 */
public class SetActivity extends BaseActivity {

	/**
	 * Uses the simple class name, not the full name the other screens use, so senders must use
	 * this constant.
	 */
	public static final String ACTION = SetActivity.class.getSimpleName();

	/** Phone or password changed: the settings read their state again. */
	public static void sendBroadcast(Context c) {
		Intent intent = new Intent(ACTION);
		// The receiver here re-queries without reading this extra.
		intent.putExtra("broadcast_extra_branch", 1);
		c.sendBroadcast(intent);
	}

	private TextView mPhone;
	private CheckBox mLock;
	/**
	 * These stay empty strings until the 1002 reply arrives. Before that, a phone tap opens
	 * binding mode 1000 and the exchange tap opens mode 1.
	 */
	private String mobile = "";
	private String userType = "";
	private String isSetPwd = "";
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			queryIsBindChangePwd();
		}
	};

	private MHandler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1002 is the code queryIsBindChangePwd passes to DataService, so only that reply is
			// handled.
			if (msg.what == 1002 && msg.obj != null) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				mobile = (String) map.get("mobile");
				userType = (String) map.get("userType");
				isSetPwd = (String) map.get("isSetPwd");
				// An empty mobile shows the unbound text instead.
				mPhone.setText(TextUtils.isEmpty(mobile) ? getString(R.string.set_phone_unbound) : mobile);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set);
		TitleManager.addView(this, R.string.action_bar_set);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPhone = (TextView) findViewById(R.id.set_phone_text);
		mLock = (CheckBox) findViewById(R.id.set_lock_screen);
	}

	@Override
	public void initDatas() {
		mLock.setChecked(myApp.getSpUtil().isScreenLocked());
		queryIsBindChangePwd();
	}

	@Override
	public void initEvents() {
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
	}

	private void queryIsBindChangePwd() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Logged out, no query is sent and the fields keep their values.
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryIsBindChangePwd(param, this, 1002, handler);
		}
	}

	@Override
	public void onClick(View v) {
		// Logout is checked before the login gate so it works logged out too. The screen closes
		// either way, and the toast appears only if a user was logged out.
		if (v.getId() == R.id.set_logout) {
			if (UserManager.getInstance().getCurrentUser() != null) {
				myApp.logout();
				showToast(R.string.toast_logout_success);
			}
			finish();
			return;
		}
		// Every other setting needs a logged-in user.
		if (UserManager.getInstance().getCurrentUser() == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		switch (v.getId()) {
		case R.id.set_phone:// 绑定手机号 1000, 更换手机号 1001
			SkipManager.goPwdSet(this, TextUtils.isEmpty(mobile) ? 1000 : 1001, PwdSetActivity.BIND_PHONE);
			break;
		case R.id.set_modify_pwd:
			SkipManager.goModifyPwd(this);
			break;
		case R.id.set_exchange_pwd:// 1 绑定手机, 2 设置兑换密码, 4 修改兑换密码
			SkipManager.goSetExchange(this, mobile, userType,
					TextUtils.isEmpty(mobile) ? 1 : ("1".equals(isSetPwd) ? 4 : 2));
			break;
		case R.id.set_lock_screen:
			// The click has already toggled the box, so isChecked is the new state to store.
			myApp.getSpUtil().setScreenLocked(mLock.isChecked());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
