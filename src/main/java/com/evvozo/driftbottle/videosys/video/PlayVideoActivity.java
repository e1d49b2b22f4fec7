/*
 * Plays the video named by the "path" extra on a SurfaceView sized from the file's own width and
 * height metadata. onCreate finds views and screen size, wires the surface tap, then creates the
 * MediaPlayer, the play button and the completion handler, and sizes the surface. play() rebuilds
 * the player on each start, and the completion listener calls it again so the clip loops. onPause
 * stops playback and records playPosition and mStopped, which the surface tap uses to restart and
 * seek back.
 */
package com.evvozo.driftbottle.videosys.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

import java.io.IOException;

public class PlayVideoActivity  extends Activity{
	private SurfaceView mSurfaceView;
	private MediaPlayer mPlayer;
	private WindowManager mWindowManager;
	private float winWidth;
	private float winHeight;
	private String filePath;
	
	private View mStartPlay;
	private TextView mStopPlay;
	/**
	 * Playback position in milliseconds at the moment onPause stopped the player.
	 */
	private int playPosition;
	/**
	 * Set when onPause stopped a playing player; a stopped MediaPlayer must be prepared again, so
	 * the tap goes through play() instead of start().
	 */
	private boolean mStopped;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video_activity);
	
		filePath = getIntent().getStringExtra("path");
		initView();
		initEvent();
		init();
	}

	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_paly_video);
		mStartPlay = findViewById(R.id.iv_play_btn);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		winWidth = mWindowManager.getDefaultDisplay().getWidth();
		winHeight = mWindowManager.getDefaultDisplay().getHeight();
	}

	private void initEvent() {
		// mPlayer is created later, in init(), but taps are delivered only after onCreate returns,
		// so it is set by then.
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPlayer.isPlaying()){
					mPlayer.pause();
				}else if(mStopped){
					play();
					// play() has already started from the beginning, so this jumps playback to the
					// saved position, e.g. 4200 ms.
					mPlayer.seekTo(playPosition);
				}else{
					mPlayer.start();
				}
			}
		});
	}

	private void init() {

		mSurfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
	
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

				
			}
		});
		
	
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When a clip ends the player is no longer playing, so any clip with a path is
				// restarted through play(), which loops it.
				if (!mPlayer.isPlaying() && filePath != null) {
					play();
				}
			}
		});
		mStartPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mPlayer.isPlaying() && filePath != null){
					play();
				}
			}
		});
		
		
		MediaMetadataRetriever retr=new  MediaMetadataRetriever();
		retr.setDataSource(filePath);
		

		String  width=retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		
		String  height=retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	
		
		// Requires the file to carry width and height metadata; a missing value leaves the string
		// null and parsing throws.
		float w = Float.parseFloat(width);
		float h = Float.parseFloat(height);
		
		
		Log.d("surfaceChanged", "width:"+w+"    height:"+h);
		
		RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams());
		// Height is screen width times width/height: a 480x640 video on a screen 1080 pixels wide
		// gets 1080 * 0.75 = 810 pixels, while the width stays as the layout sets it.
		param.height = (int)(winWidth * (w/h));
		mSurfaceView.setLayoutParams(param);
		
		
	}
	
	@Override
	protected void onPause() {
		if(mPlayer.isPlaying()){
			playPosition = mPlayer.getCurrentPosition();
			mPlayer.stop();
			mStopped = true;
		}
		super.onPause();
	}
	
	private void play(){
		mStopped = false;
		try {
			// reset returns the player to the idle state, the only state where setDataSource is
			// allowed, so play() works again after completion or stop.
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(filePath);
			mPlayer.setDisplay(mSurfaceView.getHolder());
			// prepare is synchronous and blocks the calling UI thread until the file is ready; an
			// IllegalStateException or IOException is only printed, and nothing plays.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	

}
