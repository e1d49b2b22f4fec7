/*
 * Previews an image whose path arrives in the PARAMS extra, scaled with
 * MediaManager.fitScreenZoom. It returns result code 14 under the same key: an empty string on
 * cancel, or the value from saveImgAndRecycle2 on use. It finishes at once if the path is empty or
 * no bitmap can be made.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elmetec.manager.MediaManager;

public class PreviewChatBGActivity extends BaseActivity {

	private String file;
	private Bitmap bitmap;
	
	public static final String PARAMS = "params";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置界面
		setContentView(R.layout.activity_set_conversation_bg);

		//获取传递过来的参数
		file = (String) getIntent().getSerializableExtra(PARAMS);
		if(TextUtils.isEmpty(file)){
			finish();
			return ;
		}

		bitmap = MediaManager.fitScreenZoom(file, this, true);
		if(bitmap == null){
			finish();
			return ;
		}
		ImageView mIv = (ImageView) findViewById(R.id.set_conversation_bg_iv);
		mIv.setImageBitmap(bitmap);
	}

	public void onClick(View v){
		Intent data = null;
		switch(v.getId()){
		case R.id.set_conversation_bg_x://取消
			MediaManager.recycle(bitmap);

			//跳转回去
			data = new Intent();
			// Cancel and use share code 14 and key PARAMS, so the caller tells them apart by the
			// empty value.
			data.putExtra(PARAMS, "");
			setResult(14, data);
			finish();
			break;
		case R.id.set_conversation_bg_v://使用

			//跳转回去
			data = new Intent();
			data.putExtra(PARAMS, MediaManager.saveImgAndRecycle2(bitmap));
			setResult(14, data);
			finish();
			break;
		}
	}

}
