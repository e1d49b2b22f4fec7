/*
 * Shows another user's beach, whose owner id and nickname come from the intent, and lets the
 * signed-in user fish one of that owner's bottles. The fish button sends getOtherBottle. Its
 * answer (what 1000) either opens the bottle screen or shows a no-bottle toast, and then always
 * asks again for the number of nets, whose answer (what 1001) updates the count text. Both
 * requests need a signed-in user: fishing sends a user without one to login, and the net query is
 * simply skipped.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;

/**
 * 他的沙滩: another user's beach ("beachHost", "nickName"). Fishing there picks one of that
 * user's bottles and opens it like a bottle from the sea; the nets left today are shown.
 */
public class OtherBeachActivity extends BaseActivity {

	/**
	 * Owner of the beach, sent with every fish request as "beachHost".
	 */
	private String beachHost;
	private TextView mNetNum;

	private MHandler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				BottleInfo bottle = (BottleInfo) msg.obj;
				// A null bottle or one with an empty bottleId counts as nothing caught.
				if (bottle == null || TextUtils.isEmpty(bottle.bottleId)) {
					showToast(R.string.toast_other_beach_no_bottle);
				} else {
					SkipManager.goFishingBottleActivity(bottle, OtherBeachActivity.this);
				}
				// The net count is fetched again after every fish attempt, caught or not, so the
				// shown number follows the server's.
				queryNetNum();
				break;
			case 1001:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// The "netNum" value from the answer map is formatted into the count string
				// whatever its type.
				mNetNum.setText(getString(R.string.other_beach_net_num, map.get("netNum")));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_other_beach);
		beachHost = getIntent().getStringExtra("beachHost");
		String nickName = getIntent().getStringExtra("nickName");
		// A missing nickname becomes an empty name in the title rather than the text "null".
		TitleManager.addView(this, getString(R.string.action_bar_other_beach, nickName == null ? "" : nickName));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mNetNum = (TextView) findViewById(R.id.other_beach_net_num);
	}

	@Override
	public void initDatas() {
		queryNetNum();
	}

	private void queryNetNum() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Without a signed-in user no query is sent and the count text keeps whatever the layout
		// shows.
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryNetNum(param, this, handler);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.other_beach_fish) {
			User mySelf = UserManager.getInstance().getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				return;
			}
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("beachHost", beachHost);
			DataService.getOtherBottle(param, this, handler);
		}
	}
}
