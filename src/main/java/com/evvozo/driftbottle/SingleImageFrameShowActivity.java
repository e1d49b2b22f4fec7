/*
 * Shows a single picture taken from the "imageUrl" extra, by giving the inherited image viewer a
 * one-entry list of {"0", url}, or an empty list when the extra is missing.
 */
package com.evvozo.driftbottle;

import android.content.Intent;

import java.util.ArrayList;

/** 查看瓶子的单张图片: the one picture in "imageUrl". */
public class SingleImageFrameShowActivity extends ImageFrameShowActivity {

	@Override
	protected ArrayList<String[]> getImageUrls(Intent intent) {
		ArrayList<String[]> urls = new ArrayList<String[]>();
		String url = intent.getStringExtra("imageUrl");
		if (url != null) {
			urls.add(new String[] { "0", url });
		}
		return urls;
	}
}
