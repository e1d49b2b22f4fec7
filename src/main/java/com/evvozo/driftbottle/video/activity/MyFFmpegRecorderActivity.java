/*
 * Shows the video recorder screen. Its touch handler takes down, move and up events on the
 * tv_touch view, and on any release it restyles the tvTouch button and enables ivright.
 * recorderSuccess passes a recorded video path and its image path to FFmpegPreviewActivity, then
 * closes this screen whatever happens. Leaving the screen through onPause also finishes it.
 */
package com.evvozo.driftbottle.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.BaseActivity;
import com.evvozo.driftbottle.R;

/**
 * 
 * 视频录制界面
 */

public class MyFFmpegRecorderActivity extends BaseActivity implements View.OnTouchListener{
	private RecorderView mRecorderView;
	private TextView tvTouch;
	private TextView tvTips;
	private ImageView ivleft;
	private ImageView ivright;
	private WindowManager mWindowManager;
	private float winWidth;
	private float winHeight;
	private float touchX = -1;
	private float touchY = -1;
	private boolean isSave = true;
	/**
	 * activity 是否处于暂停状态
	 */
	private boolean isPause;

	/**
	 * touch down的时间
	 */
	private long actionDownTime = 0;
	private long actionUpTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when BaseActivity's
		// onCreate runs.
		setContentView(R.layout.activity_my_ffmpeg_recorder);
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void initViews() {

	}

	@Override
	public void initDatas() {
		super.initDatas();
	}

	@Override
	public void initEvents() {
		super.initEvents();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for tv_touch keeps the rest of that gesture coming to this listener;
		// other views get false and handle the event themselves.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(v.getId() == R.id.tv_touch)
				return true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(v.getId() == R.id.tv_touch){
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
				// Runs for a release on any view, before the id check.
				tvTouchOntouchDown();
				ivright.setEnabled(true);
			if(v.getId() == R.id.tv_touch){
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void recorderSuccess(String path ,String imagePath) {
		try {
			Intent i = new Intent(this, FFmpegPreviewActivity.class);
			i.putExtra("path", path);
			i.putExtra("imagePath", imagePath);
			startActivity(i);
		} catch (Throwable e) {
		} finally {
			// Sits in finally, so the screen closes even when building or starting the preview
			// Intent throws; any Throwable there is caught and ignored.
			finish();
		}
	}

	private void tvTouchOntouchDown(){
		tvTouch.setBackgroundResource(R.drawable.bg_recorder_btn_300radius_pro);
		tvTouch.setTextColor(getResources().getColor(R.color.blue_theme_40));
	}

	private void tvTouchOntouchUp(){
		tvTouch.setBackgroundResource(R.drawable.bg_recorder_btn_300radius_nor);
		tvTouch.setTextColor(getResources().getColor(R.color.blue_theme));
	}

	@Override
	protected void onPause() {
		isPause = true;
		// Finishing on pause means this instance is never resumed; a fresh one is created next
		// time.
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed has finished the activity, so this exit transition
		// replaces the default one.
		overridePendingTransition(R.anim.no_change,R.anim.from_top_exit);
	}
}
