/*
 * Shows the red packet list menu under a red title bar and sends taps on its two entries to the
 * screens for packets you sent or received.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.view.View;

import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;

public class RedPackCheckListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_red_pack_checklist);
		TitleManager.addView(this, R.string.action_bar_red_packet_list);
		TitleManager.setBackgroundRed(this);

		super.onCreate(savedInstanceState);
	}
	
	public void onClick(View v) {
		// Taps on views with any other id do nothing.
		switch (v.getId()) {
		case R.id.tv_my_send_red_pack:
			SkipManager.goRedPackMySend(this);
			break;

		case R.id.tv_my_get_red_pack:
			SkipManager.goRedPackMyGet(this);
			break;
		}
	}
}
