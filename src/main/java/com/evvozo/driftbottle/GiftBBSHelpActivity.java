/*
 * Shows the gift board help text, filling the format placeholder of gift_bbs_help2 with the stored
 * "sendGiftMoney" value, or 1000 when none is stored.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.widget.TextView;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TitleManager;

public class GiftBBSHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_bbs_help);
		TitleManager.addView(this, R.string.action_bar_gift_bbs_help);
		
		TextView mTv = (TextView) findViewById(R.id.gift_bbs_help_tv);
		mTv.setText(String.format(getResources().getString(R.string.gift_bbs_help2), String.valueOf(PreferencesManager.getInt(this, "sendGiftMoney", 1000))));
		
	}
	
}
