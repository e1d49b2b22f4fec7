/*
 * Shows the guide as swipeable full-screen images chosen by the intent_extra_branch extra:
 * GUIDE_OLD_USER gives one page, and any other value gives the five new-user pages. Each image id
 * comes from UIManager.getFullImg, which picks among six variants; the last page is built by
 * guideFinish and the others by guideNor. A CirclePageIndicator follows the pager and is hidden on
 * the last page or when there is only one page. onClick leaves the guide for the lock screen or
 * the main screen, depending on the saved lock setting, and closes it.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.GuideAdapter;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UIManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	
	/**
	 * 老用户引导
	 */
	public static final int GUIDE_OLD_USER = 1;
	/**
	 * 新用户引导
	 */
	public static final int GUIDE_NEW_USER = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_guide);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ArrayList<View> list = new ArrayList<View>();
		final CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
		// A missing extra yields -1, which falls through to the new-user branch.
		if (intent.getIntExtra("intent_extra_branch", -1) == GUIDE_OLD_USER) {
			int img = UIManager.getFullImg(R.drawable.guide2_olduser_480x800,R.drawable.guide2_olduser_480x854,R.drawable.guide2_olduser_720x1184,R.drawable.guide2_olduser_720x1280,R.drawable.guide2_olduser_1080x1812,R.drawable.guide2_olduser_720x1280,this);
			list.add(guideFinish(img,GUIDE_OLD_USER));
		} else {//新用户
			int img = UIManager.getFullImg(R.drawable.guide1_newuser_800x480, R.drawable.guide1_newuser_854x480, R.drawable.guide1_newuser_1184x720, R.drawable.guide1_newuser_1280x720, R.drawable.guide1_newuser_1812x1080, R.drawable.guide1_newuser_1280x720,this);
			list.add(guideNor(img));
			img = UIManager.getFullImg(R.drawable.guide2_newuser_800x480, R.drawable.guide2_newuser_854x480, R.drawable.guide2_newuser_1184x720, R.drawable.guide2_newuser_1280x720, R.drawable.guide2_newuser_1812x1080, R.drawable.guide2_newuser_1280x720,this);
			list.add(guideNor(img));
			img = UIManager.getFullImg(R.drawable.guide3_newuser_800x480, R.drawable.guide3_newuser_854x480, R.drawable.guide3_newuser_1184x720, R.drawable.guide3_newuser_1280x720, R.drawable.guide3_newuser_1812x1080, R.drawable.guide3_newuser_1280x720,this);
			list.add(guideNor(img));
			img = UIManager.getFullImg(R.drawable.guide4_newuser_800x480, R.drawable.guide4_newuser_854x480, R.drawable.guide4_newuser_1184x720, R.drawable.guide4_newuser_1280x720, R.drawable.guide4_newuser_1812x1080, R.drawable.guide4_newuser_1280x720,this);
			list.add(guideNor(img));
			img = UIManager.getFullImg(R.drawable.guide5_newuser_800x480, R.drawable.guide5_newuser_854x480, R.drawable.guide5_newuser_1184x720, R.drawable.guide5_newuser_1280x720, R.drawable.guide5_newuser_1812x1080, R.drawable.guide5_newuser_1280x720,this);
			list.add(guideFinish(img,GUIDE_NEW_USER));
		}

		final ViewPager mViewPager = (ViewPager) findViewById(R.id.guide_vp);
		final GuideAdapter adapterGuide = new GuideAdapter(list);
		mViewPager.setAdapter(adapterGuide);
		// With one page there is nothing to page through, so the indicator is hidden from the
		// start.
		if(list.size()==1) mIndicator.setVisibility(View.GONE);
		mIndicator.setViewPager(mViewPager);
		// The listener goes on the indicator rather than the pager because, once bound, the
		// indicator takes over the pager's page-change callbacks and forwards them.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 最后一页隐藏指示器
				// With five pages getCount()-1 is 4, so only the fifth page hides the indicator.
				mIndicator.setVisibility(position == adapterGuide.getCount()-1 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void onClick(View v) {
		// The setting is read at click time, so the latest lock choice decides the next screen.
		boolean isLocked = MyApplication.getApp().getSpUtil().isScreenLocked();
		if(isLocked){
			SkipManager.goLockScreen(this);
		}else{
			SkipManager.goMain(this);
		}
		
		// Closing the guide keeps it out of the back stack once the user moves on.
		finish();
	}

	/**
	 * Final page: the new-user guide shows the styled finish button and the old-user guide shows
	 * the close view instead; both show the image.
	 */
	private View guideFinish(int drawResId,int type) {
		View view = View.inflate(this, R.layout.item_guide_finish, null);
		TextView btn = (TextView) view.findViewById(R.id.item_guide_finish);
		ImageView mImg = (ImageView) view.findViewById(R.id.item_guide_finish_img);
		TextView mClose = (TextView) view.findViewById(R.id.item_guide_close);
		if(type==GUIDE_NEW_USER){
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(R.drawable.selector_bg_guide_bt_new_user);
			mImg.setImageResource(drawResId);
		}else{
			mClose.setVisibility(View.VISIBLE);
			mImg.setImageResource(drawResId);
		}
		return view;
	}

	private View guideNor(int drawResId) {
		// The root of the item_guide_nor layout is the ImageView itself, hence the direct cast.
		ImageView v = (ImageView) View.inflate(this, R.layout.item_guide_nor, null);
		v.setImageResource(drawResId);
		return v;
	}
}
