/*
 * Records video while the user holds the tv_touch button, then opens FFmpegPreviewActivity on the
 * recorded file. A press posts message 1000 with a 500 ms delay; if it fires, the handler starts
 * MovieRecorderView recording with a finish listener that passes the file path on to the preview.
 * On release, presses under 500 ms cancel the pending start, presses under 2900 ms stop without
 * saving and show a toast, and longer ones stop with saving. Camera switching is disabled while
 * the view reports camera initialisation, and onDestroy releases the recorder and then the camera.
 */
package com.evvozo.driftbottle.videosys.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.BaseActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.video.activity.FFmpegPreviewActivity;
import com.evvozo.driftbottle.videosys.view.MovieRecorderView;

public class RecorderActivity extends BaseActivity implements View.OnTouchListener {
	private MovieRecorderView mRecorderView;
	private ImageView tvTouch;
	private TextView tvTips;
	private ImageView ivleft;
	private ImageView ivright;
	private WindowManager mWindowManager;
	private float winWidth;
	private float winHeight;
	private TextView tvStart,tvStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_activity);
		initView();
		init();
	}

	private void initView() {
		mRecorderView = (MovieRecorderView) findViewById(R.id.my_movieRecorderView);
		tvTouch = (ImageView) findViewById(R.id.tv_touch);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		ivleft = (ImageView) findViewById(R.id.action_bar_left);
		ivright = (ImageView) findViewById(R.id.action_bar_right);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ivleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// init() disables this button from initBegin until initFinish, so it cannot be
				// pressed while the camera is initialising.
				mRecorderView.choseCamare();
				
			}
		});
	}

	private void changeCamare() {
	
		
	}

	private void init() {
		
		winWidth = mWindowManager.getDefaultDisplay().getWidth();
		winHeight = mWindowManager.getDefaultDisplay().getHeight();
		mRecorderView.setCameraInitListener(new MovieRecorderView.CameraInitListener() {
			
			@Override
			public void initing() {
			}
			
			@Override
			public void initFinish() {
				ivright.setEnabled(true);
			}
			
			@Override
			public void initBegin() {
					ivright.setEnabled(false);
			}
		});



		// tvTouch is the only view given this listener here, so onTouch receives tv_touch events.
		tvTouch.setOnTouchListener(this);


	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

	    switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(v.getId() == R.id.tv_touch){
					touchDown();
					// Press time; ACTION_UP compares it with the release time to choose between
					// cancelling, discarding and saving.
					actionDownTime = System.currentTimeMillis();
					// Start point of the gesture; ACTION_MOVE and ACTION_UP measure upward travel
					// against touchY.
					touchX = event.getX();
					touchY = event.getY();
					tvTips.setText("move up to stop reording");
					isSave = true;
					// start recording only if the press lasts longer than 500 ms
					handler.sendEmptyMessageDelayed(1000,500);

					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(v.getId() == R.id.tv_touch){
					float x = event.getX();
					float y = event.getY();
					Log.d("touch position", "moveY:"+y+"    touchY:"+touchY);
					// An upward move of more than 20 pixels changes the tip: a press at y=300
					// moved to y=270 gives 30, which is over the threshold.
					if(touchY-y>20){
						tvTips.setText("relase to stop reording");
						isSave = true;
					}else{
						tvTips.setText("move up to stop reording");
						isSave = true;
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(v.getId() == R.id.tv_touch){
					touchUp();
					actionUpTime = System.currentTimeMillis();

					// Message 1000 may still be pending here, so removing it keeps recording from
					// starting at all; e.g. a press held 350 ms.
					if(actionUpTime - actionDownTime < 500){
						handler.removeMessages(1000);
						return true;
					}
					// isPause is set in onPause and cleared in onResume; while it is set, this
					// block with its stop and tip logic is skipped.
					if(!isPause){
						float x = event.getX();
						float y = event.getY();
					if(touchY-y>20){
						tvTips.setText("touch to reording");
					}else{
						tvTips.setText("reording is stop");
					}

					// Between 500 and 2900 ms recording has started but is too short: a press held
					// 1800 ms sets isSave to false and drops the clip, and the isSave check below
					// then skips a second stop.
					if(actionUpTime - actionDownTime < 2900){
						isSave = false;
						showToast(R.string.toast_record_time_short);
						mRecorderView.stopRecorder(false);
					}else{
						if(!isSave){

							mRecorderView.stopRecorder(isSave);

						}
					}

						if(mRecorderView != null ){
							// For presses of 2900 ms or more, isSave is still true from
							// ACTION_DOWN or ACTION_MOVE, so the recording is stopped and kept.
							if(isSave) {
								mRecorderView.stopRecorder(isSave);

							}
						}
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}



	private void jumpToPlayVideoActivity(String path) {
		Intent i = new Intent(this, FFmpegPreviewActivity.class);
		i.putExtra("path", path);
		startActivityForResult(i, 100);
		finish();
	}
	
	/**
	 * Same value as the platform's Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = -1;

	private boolean isPause;

	private long actionUpTime;

	private long actionDownTime;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
			}else if(resultCode == 101){
				String file = data.getStringExtra("imagePath");

			}
			
			break;

		default:
			break;
		}
	}

	private void ff() {
		
	}

	private MHandler handler = new MHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: 
				jumpToPlayVideoActivity((String)msg.obj);
				break;
			case 1000:
				// Reached only when the press lasted 500 ms; the listener gets no path, so it
				// reads the recorded file back from mRecorderView.
				mRecorderView.startRecorder(new MovieRecorderView.OnRecordFinishListener() {
					@Override
					public void onRecordFinish() {
						
						jumpToPlayVideoActivity(mRecorderView.getmVecordFile().getAbsolutePath());
					}
				});
				break;
			}
		
		};
	};

	private float touchX = -1;
	private float touchY = -1;
	private void touchDown(){
		tvTouch.setImageResource(R.drawable.selector_recorder_btn_pro);
		ivleft.setVisibility(View.INVISIBLE);
		ivright.setVisibility(View.INVISIBLE);
	}
	private void touchUp(){
		tvTouch.setImageResource(R.drawable.selector_recorder_btn_nor);
		ivleft.setVisibility(View.VISIBLE);
		ivright.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onDestroy() {
		// The recorder is released before the camera resources are freed.
		mRecorderView.releaseRecord();
		mRecorderView.freeCameraResource();
		super.onDestroy();
	}

	private boolean isSave = true;
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		// Sets isPause before finishing, so this screen ends whenever it leaves the foreground.
		isPause = true;
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPause = false;
		super.onResume();
	}
}
