/*
 * Screen for writing the bottle thrown after a sign-in. It reads the prize model from the intent
 * and shows a success or failure bubble for it. The text watcher updates a counter and enables
 * sending at five or more characters. Sending posts the throw request and, 200 ms later, a local
 * 1001 message that broadcasts to the main screen and closes the screen. A 1002 message records
 * the last throw time and shows a random tip.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.selrelio.ui.emoji.EmojiEditText;
import com.selrelio.ui.emoji.EmojiKeyboard;

import java.util.Random;

/**
 * 编辑签到漂流瓶 页面
 * */
public class EditSignBottleActivity extends BaseActivity implements View.OnClickListener, TextWatcher, EmojiKeyboard.EventListener {
	/**
	 * Extra key for a QuerySignInDataModel.PrizeMolel; if the extra is missing, initDatas finishes
	 * the screen.
	 */
	public static final String PARAMS1 = "content";

	private TextView mContentTextNum;// 留言字数 echo
	private TextView mThrowBottle;// 去投掷
	private EmojiKeyboard mFaceContainer;// 表情面板
	private EmojiEditText mInput;// 主输入框
	private TextView mWarnBubble;// 回复成功或失败的气泡

	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached from the delayed message that ready2Send schedules, whatever the throw reply
			// is.
			case 1001:// 投掷
				BroadcastUtil.bToMain(EditSignBottleActivity.this, 1);
				BroadcastUtil.bToMain(EditSignBottleActivity.this, 4);
				onBackPressed();
				break;
			case 1002:// 投掷提示
				MyApplication.getApp().getSpUtil().setLastThrowTime();
				// nextInt(3) picks index 0 to 2, so the tip array needs at least three entries.
				To.show(EditSignBottleActivity.this, getResources().getStringArray(R.array.throwbottle_tip)[new Random().nextInt(3)]);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_sign_bottle);
		TitleManager.addView(this, null, R.string.action_bar_cancel, -1, R.string.bottle_type_sign, null, -1);
		TitleManager.setBackgroundTransparent(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mWarnBubble = (TextView) findViewById(R.id.edit_question_bottle_top_txt);
		mThrowBottle = (TextView) findViewById(R.id.edit_bottle_send_tv);
		mInput = (EmojiEditText) findViewById(R.id.edit_bottle_input);
		mFaceContainer = (EmojiKeyboard) findViewById(R.id.edit_bottle_face_container);
		mContentTextNum = (TextView) findViewById(R.id.edit_bottle_content_text_num);
		super.initViews();
	}

	@Override
	public void initDatas() {
		QuerySignInDataModel.PrizeMolel model = (QuerySignInDataModel.PrizeMolel) getIntent().getSerializableExtra(PARAMS1);
		// Finishing here skips super.initDatas, so the rest of the base setup does not run.
		if (model == null) {
			finish();
		} else {
			mWarnBubble.setBackgroundResource(R.drawable.bg_edit_sign_bottle_top);
			// 气泡
			if (TextUtils.equals(model.getType(), String.valueOf(4))) {
				mWarnBubble.setText(R.string.sign_text_fail);
			} else {
				mWarnBubble.setText(String.format(getResources().getString(R.string.sign_text_success), model.getName()));
			}
			super.initDatas();
		}
	}

	@Override
	public void initEvents() {
		mInput.setOnClickListener(this);
		// This activity acts as its own watcher, and afterTextChanged keeps the counter and the
		// send button in step.
		mInput.addTextChangedListener(this);
		mFaceContainer.setEventListener(this);
		super.initEvents();
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.edit_bottle_face:
			// Toggles the emoji panel, and hides the soft keyboard first so the two are never
			// shown together.
			if (mFaceContainer.isShown())
				mFaceContainer.setVisibility(View.GONE);
			else {
				UIManager.hideSoftInputIsShow(this, mInput);
				mFaceContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.edit_bottle_send_tv:
			if (TextManager.checkContent(mInput, this)) { // 检查文本
				ready2Send();
			}
			break;
		case R.id.edit_bottle_input:
			// Tapping the input hides the emoji panel so the soft keyboard can take over.
			mFaceContainer.setVisibility(View.GONE);
			break;
		case R.id.action_bar_left_text:// 返回
			onBackPressed();
			break;
		}
	}

	/** 准备发送 */
	public void ready2Send() {
		String content = TextManager.getStringByET(mInput);
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("content", content);
		param.put("bottleType", "4015");
		DataService.throwBottle(param, this, handler);
		UIManager.hideSoftInputIsShow(this, mInput);
		// The screen closes 200 ms after the request without waiting for the server reply.
		MHandler.sendDelayedMsg(1001, handler, 200L);
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the screen is left.
		UIManager.hideSoftInputIsShow(this, mInput);
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int number = s.length();
		mContentTextNum.setText(number + "/140");
		// At four characters the send button is disabled and at five it is enabled; the "/140" is
		// only displayed, and this method does not cap the length.
		mThrowBottle.setEnabled(number >= 5);
	}

	@Override
	public void onEmojiSelected(String res) {
		EmojiKeyboard.input(mInput, res);
	}

	@Override
	public void onBackspace() {
		EmojiKeyboard.backspace(mInput);
	}

}
