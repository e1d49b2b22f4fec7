/*
 * Plays one video message full-width on a SurfaceView. onCreate reads the Msg extra and a visitor
 * type. initData then resolves a local file: a cached download, a fresh download, or the sender's
 * own path. initPlayer reads that file's metadata to size the surface and wire the listeners. Once
 * filePath is set, surfaceChanged calls prepare to load the file into the single MediaPlayer, and
 * taps on the surface container toggle play and pause through play; position and filePath are
 * shared across these steps, and onDestroy releases the player and nulls it.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.service.DownFileService;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.view.VideoProgressView;

import java.io.File;
import java.io.IOException;

public class PlayVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	private String filePath;

	private SurfaceView mSurfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mPlayer;

	private RelativeLayout mRelSurfaceView;
	private ImageView mPlatBtn;
	private ImageView mVideoImage;

	private VideoProgressView videoProgress;
	private TextView tvActionBarRight;
	private float winWidth, winHeight;

	private int visitUserTpye;
	private Msg videoInfo;
	private String fileUrl;
	private WindowManager mWindowManager;

	/**
	 * Message 1000 carries a downloaded File in obj and starts player setup with its path, or
	 * reports failure when obj is null; message 1001 toggles playback only while the player still
	 * exists.
	 */
	private MHandler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				File file = (File) msg.obj;
				if(file != null){
					filePath = file.getAbsolutePath();
					initPlayer();
				}else{
					To.show(PlayVideoActivity.this, R.string.toast_file_download_fail);
				}
				break;

			case 1001:
				if (mPlayer != null) {
					play();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video_activity);
		Intent intent = getIntent();
		// Any value other than 0, including the -1 used when the extra is absent, takes the
		// own-video branch in initData.
		visitUserTpye = intent.getIntExtra("visitUserTpye", -1);
		videoInfo = (Msg) intent.getExtras().get("videoInfo");
		// Assumes the extras hold a Msg whose msgContent.video is filled in; its videoUrl also
		// names the cache file used by initData and the download.
		fileUrl = videoInfo.msgContent.video.videoUrl;
		Log.d("PlayVideoActivity", fileUrl);
		initView();
		initData();
	}

	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_paly_video);
		surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		mPlayer = new MediaPlayer();
		mRelSurfaceView = (RelativeLayout) findViewById(R.id.rel_surface_play);

		mPlatBtn = (ImageView) findViewById(R.id.iv_play_btn);

		mVideoImage = (ImageView) findViewById(R.id.iv_video_image);
		videoProgress = (VideoProgressView) findViewById(R.id.play_video_progress);
		tvActionBarRight = (TextView) findViewById(R.id.tv_play_video_cancel);

		// 获取屏幕宽高尺寸
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Only the screen width is used later, to scale the surface height in initPlayer.
		winWidth = mWindowManager.getDefaultDisplay().getWidth();
		winHeight = mWindowManager.getDefaultDisplay().getHeight();

		tvActionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayVideoActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//点击播放按钮时，先判断本地有无缓存，没有就下载
		if (visitUserTpye == 0) {
			// Cached downloads are named by the MD5 of the URL plus ".mp4", so the same URL always
			// maps to the same cache file and a second viewing skips the download.
			File file = MediaManager.getDownLoadVideoFile(SafeManager.MD5Encrypt(fileUrl) + ".mp4");
			if (!file.exists()) {
				needToDownLoad();
			} else {//本地缓存已经存在
				filePath = file.getAbsolutePath();
				initPlayer();
			}
		} else {//点击查看自己发送的视频
			mVideoImage.setVisibility(View.VISIBLE);
			ImageManager.display("file://" + videoInfo.msgContent.video.imgPath, mVideoImage);
			// Prefers the sender's local videoPath and falls back to videoUrl when it is empty;
			// playback is set up only if FileManager resolves an existing file for that path.
			filePath = videoInfo.msgContent.video.videoPath;
			if(TextUtils.isEmpty(filePath)){
				filePath = videoInfo.msgContent.video.videoUrl;
			}
			if (!TextUtils.isEmpty(filePath) && FileManager.getAbsolutePathExistFile(filePath) != null) {
				initPlayer();
			} else {
				To.show(this, R.string.toast_video_file_not_exist);
			}
		}
	}

	/**
	 * 下载视频
	 */
	private void needToDownLoad() {
		//显示下载弹窗
		MHandler.sendSysLoading(handler);
		// Both callbacks send message 6000 to the handler, to which a loading message was sent
		// just before, and both skip all work once the activity is finishing so a late result does
		// not touch a closing screen.
		DownFileService.getInstance().downLoadVideo(fileUrl, new DownLoadVideoListener() {
			
			@Override
			public void downLoadSuccess(String filePath) {
				// 如果该Activity正在执行onDestroy方法，则不继续走逻辑
				if (!isFinishing()) {
					MHandler.sendSuccessMsg(6000, handler);
					PlayVideoActivity.this.filePath = filePath;
					initPlayer();
				}
			}
			
			@Override
			public void downLoadFail(String message) {
				// 如果该Activity正在执行onDestroy方法，则不继续走逻辑
				if (!isFinishing()) {
					MHandler.sendSuccessMsg(6000, handler);
					To.show(PlayVideoActivity.this, message);
				}
			}
		});
		// 显示下载之前的预览图
		mVideoImage.setVisibility(View.VISIBLE);
		ImageManager.display(videoInfo.msgContent.video.img, mVideoImage);
	}

	public interface DownLoadVideoListener {
		public void downLoadSuccess(String filePath);
		public void downLoadFail(String message);
	}
	
	/**
	 * Same steps as the listener's success callback, but without the isFinishing check.
	 */
	public void downLoadSuccess(String filePath) {
			MHandler.sendSuccessMsg(6000, handler);
			PlayVideoActivity.this.filePath = filePath;
			initPlayer();
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer() {
		// After completion the next start() plays from the beginning of the file, so position and
		// the progress marks are cleared to match.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlatBtn.setVisibility(View.VISIBLE);
				videoProgress.setCurrentState(VideoProgressView.State.PAUSE);
				tvActionBarRight.setVisibility(View.VISIBLE);
				if (!mPlayer.isPlaying()) {
					position = 0;
					videoProgress.initProgressList();
				}
			}
		});

		mRelSurfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play();// 播放或暂停
			}
		});

		MediaMetadataRetriever re = new MediaMetadataRetriever();
		LogUtil.d("PlayVideoActivity", filePath);
		// A missing file closes the screen instead of reading metadata.
		if(false == checkVideoFile()){
			this.finish();
		}else{
			re.setDataSource(filePath);
			String widthStr = re.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String heightStr = re.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String videoLong = re.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String videoRotatton = re.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			int rotatton=0;
			// A rotation that is absent or not an integer counts as 0.
			if(TextManager.isIntStr(videoRotatton)){
				rotatton = Integer.parseInt(videoRotatton);
			}
			LogUtil.d("PlayVideoActivity", videoRotatton);
			if(TextUtils.isEmpty(widthStr)){
				widthStr = "0";
			}
			float width = Float.parseFloat(widthStr);
			if(TextUtils.isEmpty(heightStr)){
				heightStr = "0";
			}
			float height = Float.parseFloat(heightStr);
			// Missing width, height or duration fall back to "0" so the parse calls do not throw
			// on null.
			videoProgress.setTotalTime(Long.parseLong(TextUtils.isEmpty(videoLong)?"0":videoLong));
			videoProgress.init(this);
			Log.d("surfaceChanged", "width:" + width + "    height:" + height);
			
			float ratio;
			// 根据视频的旋转角度适中
			if (rotatton % 180 == 0) {
				// 根据视频尺寸，计算缩放比例
				ratio = (float) height / (float) width;
			} else {
				// For 90 or 270 degrees the stored frame is turned, so width and height swap
				// roles; a 1280x720 stream with rotation 90 gives ratio 1280/720 ≈ 1.78, while
				// with rotation 0 it gives 0.5625.
				ratio = (float) width / (float) height;
			}
			// 按屏幕宽度计算播放窗口高度
			RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
			// Height is screen width times ratio: on a 1080-pixel-wide screen, ratio 0.5625 gives
			// 607.5, truncated to a 607-pixel-high surface.
			ps.height = (int) ((float) winWidth * ratio);
			mSurfaceView.setLayoutParams(ps);
			
			// 显示播放按钮
			mPlatBtn.setVisibility(View.VISIBLE);
			mVideoImage.setVisibility(View.INVISIBLE);
		}
	}

	private int position = 0;
	private int seek = 0;

	/**
	 * 准备播放器
	 */
	private void prepare() {
		// Resets the player on every call so it can be reloaded after each surface change;
		// position is zeroed first, so the seek always targets the start. Exceptions are printed
		// and swallowed, leaving the player unprepared.
		try {
			position = 0;
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			LogUtil.d("PlayVideoActivity prepare", filePath+"");
			if(false == checkVideoFile()){
				this.finish();
			}else{
				mPlayer.setDataSource(filePath);
				mPlayer.setDisplay(surfaceHolder);
				mPlayer.prepare();
				mPlayer.seekTo(position);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Saves the playback position and marks it on the progress bar when leaving the screen
		// mid-play.
		if (mPlayer.isPlaying()) {
			mPlatBtn.setVisibility(View.VISIBLE);
			position = mPlayer.getCurrentPosition();
			mPlayer.pause();
			videoProgress.setCurrentState(VideoProgressView.State.PAUSE);
			videoProgress.putProgressList(position);
		}
		super.onPause();
	}

	/**
	 * 播放-暂停
	 */
	private void play() {
		// Toggles by player state: pausing records the current position as a progress mark and
		// shows the controls; starting hides the controls and the preview image.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlatBtn.setVisibility(View.VISIBLE);
				tvActionBarRight.setVisibility(View.VISIBLE);
				position = mPlayer.getCurrentPosition();
				mPlayer.pause();
				videoProgress.setCurrentState(VideoProgressView.State.PAUSE);
				videoProgress.putProgressList(position);
			} else {
				tvActionBarRight.setVisibility(View.INVISIBLE);
				mPlatBtn.setVisibility(View.INVISIBLE);
				mVideoImage.setVisibility(View.INVISIBLE);
				mPlayer.start();
				videoProgress.setCurrentState(VideoProgressView.State.START);
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseVideoPlayer();
		super.onDestroy();
	}

	/**
	 * 释放播放器资源
	 */
	private void releaseVideoPlayer() {
		// Stop, release, then null, so the null check in play turns later taps and handler
		// messages into no-ops.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs on each surface change once a file path is known, resetting and reloading the player.
		if (filePath != null) {
			prepare();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Requires filePath to be non-null; returns false after passing a download-again message to
	 * To.show when nothing exists there.
	 */
	private boolean checkVideoFile(){
		File file = new File(filePath);
		if(!file.exists()){
			To.show(this, R.string.toast_file_download_fail_please_download_agin);
			return false;
		}else{
			return true;
		}
	}
}
