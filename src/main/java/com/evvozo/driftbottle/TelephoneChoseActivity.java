/*
 * Lets the user filter the telephone booth by boys, girls and free lines, stored as three boolean
 * preferences. The boxes start from the stored values, or boy and girl on and free off the first
 * time. Commit refuses a choice with neither gender, saves all three values, and ends with
 * RESULT_CHOSEN so the caller knows to reload.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TitleManager;

/**
 * 电话亭筛选: boys, girls, free lines only. Commit saves the choice where TelephoneBoothActivity
 * reads it and answers result 18 to its request 18.
 */
public class TelephoneChoseActivity extends BaseActivity {

	/**
	 * Result returned after a commit; a back press gives no such result.
	 */
	public static final int RESULT_CHOSEN = 18;

	private CheckBox mBoy, mGirl, mFree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_telephone_chose);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_filter, R.string.action_bar_commit);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mBoy = (CheckBox) findViewById(R.id.telephone_chose_boy);
		mGirl = (CheckBox) findViewById(R.id.telephone_chose_girl);
		mFree = (CheckBox) findViewById(R.id.telephone_chose_free);
	}

	@Override
	public void initDatas() {
		mBoy.setChecked(PreferencesManager.getBoolean(this, "telephone_chose_boy", true));
		mGirl.setChecked(PreferencesManager.getBoolean(this, "telephone_chose_girl", true));
		mFree.setChecked(PreferencesManager.getBoolean(this, "telephone_chose_free", false));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_right_text) {
			// 至少选择一个性别
			if (!mBoy.isChecked() && !mGirl.isChecked()) {
				showToast(R.string.toast_telephone_chose_gender);
				return;
			}
			// All three are saved before the result is set, so the caller reads the new values
			// when it handles RESULT_CHOSEN.
			PreferencesManager.setBoolean(this, "telephone_chose_boy", mBoy.isChecked());
			PreferencesManager.setBoolean(this, "telephone_chose_girl", mGirl.isChecked());
			PreferencesManager.setBoolean(this, "telephone_chose_free", mFree.isChecked());
			setResult(RESULT_CHOSEN);
			finish();
		}
	}
}
