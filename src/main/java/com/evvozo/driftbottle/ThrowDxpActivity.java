/*
 * Sends a greeting to another user named in the intent. initViews reads the target id and shows
 * the target's head and name. Send refuses empty text and calls sayHello, and a 1000 answer shows
 * a toast and finishes with RESULT_SENT.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

/**
 * 搭讪瓶: a greeting to "toUserId" ("toUserName", "toHeadImg"). Sent, it answers result 6 to
 * VzoneActivity2's request 6.
 */
public class ThrowDxpActivity extends BaseActivity {

	/**
	 * Result code the caller checks to know a greeting went out.
	 */
	public static final int RESULT_SENT = 6;

	private EditText mContent;
	private String toUserId;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				showToast(R.string.toast_say_hello_sent);
				setResult(RESULT_SENT);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_throw_dxp);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_title_greeting, R.string.preview_send);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mContent = (EditText) findViewById(R.id.throw_dxp_content);
		// Read here rather than in onCreate, and only used later by onClick.
		toUserId = getIntent().getStringExtra("toUserId");
		ImageManager.displayPortrait(getIntent().getStringExtra("toHeadImg"), (ImageView) findViewById(R.id.throw_dxp_head));
		((TextView) findViewById(R.id.throw_dxp_name)).setText(getIntent().getStringExtra("toUserName"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_right_text) {
			String content = TextManager.getStringByET(mContent);
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.toast_say_hello_cannot_null);
				return;
			}
			String myId = UserManager.getInstance().getCurrentUserId();
			MyJSONObject param = new MyJSONObject();
			param.put("myId", myId);
			// The current user's id is sent under both "myId" and "userId", and the target's id as
			// "receiverId".
			param.put("userId", myId);
			param.put("receiverId", toUserId);
			param.put("content", content);
			DataService.sayHello(param, this, handler);
		}
	}
}
