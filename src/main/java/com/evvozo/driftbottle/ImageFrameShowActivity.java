/*
 * Pages through a bottle's images. getImageUrls turns the Attachment list extra into id and url
 * pairs, and initDatas hands them to a ShowImgAdapter set to the chat branch.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evvozo.driftbottle.adapter.ShowImgAdapter;
import com.evvozo.driftbottle.model.Attachment;
import com.elmetec.manager.TitleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看瓶子的多张图片: the bottle's attachments ("imageUrls", a list of Attachment), one page each;
 * a tap closes, a long press offers saving.
 */
public class ImageFrameShowActivity extends BaseActivity {

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_frame_show);
		TitleManager.addView(this, R.string.action_bar_show_img);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.image_frame_vp);
	}

	/** Each entry is {id, url}: ShowImgAdapter shows element 1. */
	@SuppressWarnings("unchecked")
	protected ArrayList<String[]> getImageUrls(Intent intent) {
		// A missing extra yields an empty list, so the adapter never receives null.
		ArrayList<String[]> urls = new ArrayList<String[]>();
		List<Attachment> list = (List<Attachment>) intent.getSerializableExtra("imageUrls");
		if (list != null) {
			for (Attachment a : list) {
				urls.add(new String[] { String.valueOf(a.getId()), a.getAttachmentUrl() });
			}
		}
		return urls;
	}

	@Override
	public void initDatas() {
		ArrayList<String[]> urls = getImageUrls(getIntent());
		ShowImgAdapter adapter = new ShowImgAdapter(this, urls);
		adapter.setBranch(ShowImgActivity.BRANCH_CHAT);
		mViewPager.setAdapter(adapter);
		// Keeps every page loaded; with no images the limit is still 1, the least ViewPager
		// accepts.
		mViewPager.setOffscreenPageLimit(Math.max(1, urls.size()));
	}
}
