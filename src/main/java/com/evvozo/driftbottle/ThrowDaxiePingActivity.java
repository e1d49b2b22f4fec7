/*
 * Sends a thank-you note for a received gift. The Gift comes from the "myGiftsModel" extra and is
 * read before super.onCreate, so initViews can show its picture, giver and name, or close the
 * screen if it is missing. Send needs non-empty text and calls thkGift with the receiving
 * "userId". The success answer (what 1000) returns the gift's giftUId and the caller's "position"
 * so the list can mark that row.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.net.DataService;

/**
 * 答谢瓶: thanks the giver of a gift ("myGiftsModel", received by "userId"). Sent, it answers
 * RESULT_OK with the gift's giftUId and "position" to GiftActivity's request 12.
 */
public class ThrowDaxiePingActivity extends BaseActivity {

	private Gift gift;
	private EditText mContent;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// msg.obj is shown as the toast; the sent text passed to thkGift is given for that
				// purpose.
				showToast(msg.obj);
				Intent data = new Intent();
				data.putExtra("giftUId", gift.giftUId);
				// The caller's position is echoed back, or -1 if none was given.
				data.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_throw_daxie_ping);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_daxie, R.string.preview_send);
		gift = (Gift) getIntent().getSerializableExtra("myGiftsModel");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mContent = (EditText) findViewById(R.id.daxie_content);
		// Checked after mContent is set, so the field exists even on this early exit.
		if (gift == null) {
			finish();
			return;
		}
		ImageManager.display(gift.picUrl, (ImageView) findViewById(R.id.daxie_gift_pic));
		// A gift without userInfo shows an empty giver name.
		String giver = gift.userInfo == null ? "" : gift.userInfo.getNickName();
		((TextView) findViewById(R.id.daxie_gift_info)).setText(getString(R.string.daxie_gift_info, giver, gift.giftName));
	}

	@Override
	public void onClick(View v) {
		// The gift check also guards a click that arrives before finish takes effect.
		if (v.getId() == R.id.action_bar_right_text && gift != null) {
			String content = TextManager.getStringByET(mContent);
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.toast_daxie_cannot_null);
				return;
			}
			MyJSONObject param = new MyJSONObject();
			param.put("userId", getIntent().getStringExtra("userId"));
			param.put("recordId", gift.recordId);
			param.put("giftUId", gift.giftUId);
			param.put("content", content);
			DataService.thkGift(param, this, getString(R.string.toast_daxie_sent), 1000, handler);
		}
	}
}
