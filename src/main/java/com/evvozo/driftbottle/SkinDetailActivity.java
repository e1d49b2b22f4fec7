/*
 * Shows one skin passed as the "skin" extra: its first picture, if the picture list has any, and
 * its name; a missing extra only raises an error toast and leaves the views as the layout defines
 * them.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Skin;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TitleManager;

import java.util.List;

public class SkinDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_skin_detail);
		TitleManager.addView(this, R.string.action_bar_skin_detail);
		super.onCreate(savedInstanceState);
		
		Skin theme = (Skin) getIntent().getSerializableExtra("skin");
		if(theme == null) {
			showToast(R.string.toast_error);
		}else {
			ImageView skin_detail_iv = (ImageView) findViewById(R.id.skin_detail_iv);
			TextView skin_detail_name = (TextView) findViewById(R.id.skin_detail_name);
			TextView skin_detail_bt = (TextView) findViewById(R.id.skin_detail_bt);
			List<String> picList = theme.picList;
			// A null or empty picture list skips the image load, leaving the image view with
			// whatever the layout gives it.
			if(picList != null && !picList.isEmpty()) {
				ImageManager.display(picList.get(0), skin_detail_iv);
			}
			skin_detail_name.setText(theme.name);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
