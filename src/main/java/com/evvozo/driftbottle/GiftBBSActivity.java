/*
 * Holds two pages, note and top, in a ViewPager and keeps two radio buttons in step with them.
 * Button clicks move the pager, and page changes check the matching button. The title bar's right
 * icon opens the help screen.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.fragment2.GiftBBSNoteFragment;
import com.evvozo.driftbottle.fragment2.GiftBBSTopFragment;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;

import java.util.ArrayList;

public class GiftBBSActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private RadioButton mGiftBBSNote;
	private RadioButton mGiftBBSTop;
	private ViewPager mViewPager;
	private GiftBBSTopFragment giftBBSTopFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_gift_bbs);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_gift_bbs
				, null, R.drawable.action_bar_top_help);
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.gift_bbs_vp);
		mGiftBBSNote = (RadioButton) findViewById(R.id.gift_bbs_gift_note_rb);
		mGiftBBSTop = (RadioButton) findViewById(R.id.gift_bbs_gift_top_rb);
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new GiftBBSNoteFragment());
		giftBBSTopFragment = new GiftBBSTopFragment();
		list.add(giftBBSTopFragment);
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager(), list);
		mViewPager.setAdapter(adapter);
		// ViewPager treats a limit below 1 as 1, so the neighbouring page stays loaded.
		mViewPager.setOffscreenPageLimit(0);

		clearGuide();
	}
	
	@Override
	public void initEvents() {
		mViewPager.setOnPageChangeListener(this);
		super.initEvents();
	}
	
	private void clearGuide(){
		
	}

	/**
	 * Every click reaches the top fragment before the id switch, so that fragment also sees clicks
	 * on the radio buttons and the title icon. Ids not matched below are ignored here.
	 */
	public void onClick(View v){
		
		if (giftBBSTopFragment != null) {
			giftBBSTopFragment.onClick(v);
		}
		
		switch (v.getId()) {
		case R.id.gift_bbs_gift_note_rb:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.gift_bbs_gift_top_rb:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.action_bar_right_iv:
			SkipManager.goGiftBBSHelp(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Index 0 checks the note button, and any other index checks the top button.
		if (index == 0) {
			mGiftBBSNote.setChecked(true);
		} else {
			mGiftBBSTop.setChecked(true);
		}
	}
	
}
