/*
 * Displays a swipeable pager of images from the "imageURLs" extra, opening at "defaultItem", with
 * a title bar chosen by the "intent_extra_branch" code. onCreate reads the extras into fields
 * before it calls super.onCreate; initViews finds the pager, and initDatas fills it only when the
 * list is non-empty. In the two create branches the title bar carries a right-hand action whose
 * click sets a result code for the caller and closes the screen.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvozo.driftbottle.adapter.ShowImgAdapter;
import com.elmetec.manager.TitleManager;
import com.elmetec.view.HackyViewPager;

import java.util.ArrayList;

public class ShowImgActivity extends BaseActivity {

	private ViewPager mViewPager;
	private ArrayList<String[]> imageURLs;
	private int defaultItem;

	/*******************************************************************************
	 * 查看照片业务可以查看哪些照片的分支，int
	 */
	public static final int BRANCH_CREATE_SECRET = 1;
	public static final int BRANCH_CREATE_NOR_BOTTLE = 2;
	public static final int BRANCH_NOR = 3;
	public static final int BRANCH_CHAT = 4;
	public static final int BRANCH_LOOK_OTHERUSER_PHOTO = 5;
	public static final int BRANCH_MYSELF_PHOTO = 6;
	private int branch;// 分支

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.layout_show_img);

		Intent intent = getIntent();

		imageURLs = (ArrayList<String[]>) intent
				.getSerializableExtra("imageURLs");

		branch = intent
				.getIntExtra("intent_extra_branch", -1);

		// Defaults to the first page when no index is passed; a missing branch reads as -1, so it
		// falls through to the plain title bar in the final else.
		defaultItem = intent.getIntExtra("defaultItem",
				0);
		if (branch == BRANCH_CREATE_SECRET || branch == BRANCH_CREATE_NOR_BOTTLE) {
			TitleManager.addView(this, null, null, R.drawable.action_bar_back,
					R.string.action_bar_show_img, R.string.action_bar_del, -1);
		} else {
			if (branch == BRANCH_CHAT || branch == BRANCH_LOOK_OTHERUSER_PHOTO
					|| branch == BRANCH_MYSELF_PHOTO) {
				findViewById(R.id.action_bar).setVisibility(View.GONE);
				findViewById(R.id.show_img_root).setBackgroundColor(
						Color.BLACK);
			} else {
				TitleManager.addView(this, R.string.action_bar_show_img);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {

		mViewPager = (HackyViewPager) findViewById(R.id.show_img_vp);

		super.initViews();
	}

	@Override
	public void initDatas() {
		if (imageURLs != null && imageURLs.size() != 0) {

			ShowImgAdapter adapterImg = new ShowImgAdapter(this, imageURLs);
			adapterImg.setBranch(branch);
			mViewPager.setAdapter(adapterImg);

			mViewPager.setCurrentItem(defaultItem);
			// Keeps every page alive off screen, so with 10 images all 10 stay loaded rather than
			// only the pager's default neighbours.
			mViewPager.setOffscreenPageLimit(adapterImg.getCount());

		}
		super.initDatas();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.action_bar_right_text:
			// Result 4 is returned for the secret-creation branch and 5 for the normal-bottle
			// branch; any other branch finishes with no result set.
			if (branch == BRANCH_CREATE_SECRET) {
				setResult(4);
			} else if (branch == BRANCH_CREATE_NOR_BOTTLE) {
				setResult(5);
			}
			finish();
			break;
		}
	}

}
