/*
 * Decides where the app launch goes: it closes at once when the launch only brought an existing
 * task forward, sends users who have not seen a guide to it, and otherwise shows a splash picture
 * before opening the lock screen or the main screen. Guide flags are stored in preferences as the
 * guide is launched, so each guide shows once for a user without a login and once for a logged-in
 * user. The picture is a cached campaign image when the server time falls inside its window;
 * otherwise UIManager.getFullImg picks one of several bundled splash images.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.ScreenInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.io.File;

public class SplashActivity extends BaseActivity {

	private ImageView mImageView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int f = intent.getFlags();
		// A launch that only brought the running task to the front finishes here, so no second
		// splash and timer run over the app.
		f = f & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
		if (f != 0) {
			finish();
			return;
		} 
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			boolean flag = PreferencesManager.getBoolean(SplashActivity.this, "IS_SHOW_NEW_USER_GUIDE_V3_5_0");
			if (!flag) {
				SkipManager.goGuide(SplashActivity.this, 2);
				PreferencesManager.setBoolean(SplashActivity.this, "IS_SHOW_NEW_USER_GUIDE_V3_5_0", true);
				finish();
				return;
			}
		} else {
			boolean flag = PreferencesManager.getBoolean(SplashActivity.this, "IS_SHOW_OLD_USER_GUIDE_V4.2.0");
			if (!flag) {
				SkipManager.goGuide(SplashActivity.this, 1);
				PreferencesManager.setBoolean(SplashActivity.this, "IS_SHOW_OLD_USER_GUIDE_V4.2.0", true);
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_splash);
		mImageView1 = (ImageView) findViewById(R.id.imageView1);
		 // 是否显示活动启动图
		 Bitmap bm = null;
		 if (myApp != null) {
		 ScreenInfo screenInfo = (ScreenInfo) myApp.readObject(ScreenInfo.class.getSimpleName());
		 if (screenInfo != null) {
		 long currTime = TextManager.getServerTime();
		 // Both ends are inclusive: with startTime 100 and endTime 200, a time of 200 still shows
		 // the campaign image.
		 if (currTime >= screenInfo.startTime && currTime <= screenInfo.endTime) {
		 // The file name is the MD5 of the picture URL, so only an image saved under that same
		 // name in the image folder is found.
		 File file = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(screenInfo.picUrl));
		 if (file != null && file.exists()) {
		 bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		 }
		 }
		 }
		 }
		 if (bm != null) {
		 mImageView1.setImageBitmap(bm);
		 } else {
		 mImageView1.setImageResource(UIManager.getFullImg(R.drawable.splash_800x480, R.drawable.splash_854x480,
		 R.drawable.splash_1184x720, R.drawable.splash_1280x720,
		 R.drawable.splash_1812x1080, R.drawable.splash_1280x720, this));
		 }

		// Schedules message 1000, which the handler below turns into the lock-screen or
		// main-screen jump, with the 3000L argument as the delay.
		MHandler.sendDelayedMsg(1000, handler, 3000L);
	}
	
	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				boolean isLocked = MyApplication.getApp().getSpUtil().isScreenLocked();
				if(isLocked){
					SkipManager.goLockScreen(SplashActivity.this);
				}else{
					SkipManager.goMain(SplashActivity.this);
				}
				finish();
				break;
			}
		};
	};
	
	/**
	 * Left empty so back does nothing while the timed jump is pending.
	 */
	@Override
	public void onBackPressed()
	{
		
	}

}
