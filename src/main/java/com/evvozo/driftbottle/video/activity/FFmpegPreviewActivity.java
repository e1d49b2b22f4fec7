/*
 * Shows a just-recorded video whose file path and thumbnail path arrive as intent extras, and
 * loops it once the player is prepared. Send passes both paths to the chat through BroadcastUtil
 * and keeps the files, while cancel or back deletes them.
 */
package com.evvozo.driftbottle.video.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.evvozo.driftbottle.BaseActivity;
import com.evvozo.driftbottle.R;
import com.elmetec.manager.BroadcastUtil;

import java.io.File;

/**
 * 视频预览: plays the recorded video ("path", with its thumbnail "imagePath" when there is one)
 * in a loop. Send hands it to the chat; cancel drops the files.
 */
public class FFmpegPreviewActivity extends BaseActivity {

	private VideoView mVideoView;
	private String path;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ffmpeg_preview);
		// Both extras are read before super.onCreate, so they are already set for whatever the
		// base class runs during creation.
		path = getIntent().getStringExtra("path");
		imagePath = getIntent().getStringExtra("imagePath");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mVideoView = (VideoView) findViewById(R.id.preview_video);
		if (!TextUtils.isEmpty(path)) {
			mVideoView.setVideoPath(path);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Looping is set on the MediaPlayer the callback receives; without it playback
					// stops after one pass.
					mp.setLooping(true);
					mVideoView.start();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_send:
			if (!TextUtils.isEmpty(path)) {
				BroadcastUtil.bToChatBySendVideo(imagePath, path, this);
				// RESULT_OK is set only when a path existed; otherwise the screen closes with the
				// default canceled result.
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.preview_cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Null or empty paths are skipped, and a delete that fails is ignored.
		for (String p : new String[] { path, imagePath }) {
			if (!TextUtils.isEmpty(p)) {
				new File(p).delete();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		mVideoView.stopPlayback();
		super.onPause();
	}
}
