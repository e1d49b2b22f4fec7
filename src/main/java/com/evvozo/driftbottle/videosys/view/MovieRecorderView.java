/*
 * Runs a camera preview and a MediaRecorder on one SurfaceView. The camera opens when the surface
 * is created and is released when it is destroyed; choseCamare flips the facing and reopens it.
 * startRecorder unlocks the camera, hands it to a new MediaRecorder and writes an MP4 into the
 * cache folder. stopRecorder ends the recording, either when called or through the timed callback,
 * and then calls the finish listener or deletes the file.
 */
package com.evvozo.driftbottle.videosys.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Camera preview that records a short video (at most MAX_TIME ms) into a file in the cache
 * folder; the camera opens when the surface is ready and can be switched front/back.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	public interface CameraInitListener {
		void initBegin();

		void initing();

		void initFinish();
	}

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	/**
	 * In milliseconds, so a recording stops itself after 10 seconds.
	 */
	private static final int MAX_TIME = 10000;

	private Camera mCamera;
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private MediaRecorder mMediaRecorder;
	private File mVecordFile;
	private CameraInitListener cameraInitListener;
	private OnRecordFinishListener onRecordFinishListener;

	/**
	 * Posted on the view when recording starts; it stops with save set to true, so a recording
	 * that reaches the limit is kept.
	 */
	private final Runnable maxTimeReached = new Runnable() {
		@Override
		public void run() {
			stopRecorder(true);
		}
	};

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCameraInitListener(CameraInitListener cameraInitListener) {
		this.cameraInitListener = cameraInitListener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		freeCameraResource();
	}

	private void initCamera() {
		if (cameraInitListener != null) {
			cameraInitListener.initBegin();
		}
		// Releases any camera still open, so switching the facing or a repeated surface creation
		// does not try to open a second camera while the first is held.
		freeCameraResource();
		try {
			mCamera = Camera.open(cameraId);
			if (cameraInitListener != null) {
				cameraInitListener.initing();
			}
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			// A failed open or preview leaves mCamera null; initFinish below still runs.
			freeCameraResource();
		}
		if (cameraInitListener != null) {
			cameraInitListener.initFinish();
		}
	}

	/** Switches between the back and the front camera. */
	public void choseCamare() {
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		initCamera();
	}

	public void startRecorder(OnRecordFinishListener listener) {
		onRecordFinishListener = listener;
		mVecordFile = new File(getContext().getCacheDir(), "recording_" + System.currentTimeMillis() + ".mp4");
		mMediaRecorder = new MediaRecorder();
		try {
			if (mCamera != null) {
				// Camera.unlock lets MediaRecorder take over the camera; when no camera is open,
				// none is set on the recorder.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			// The setter order follows MediaRecorder's state rules: sources first, then the output
			// format, then the encoders and size, and prepare before start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoSize(640, 480);
			// The hint is stored in the file for players: 270 for the front camera, 90 for the
			// back.
			mMediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			postDelayed(maxTimeReached, MAX_TIME);
		} catch (Exception e) {
			// Any failed step releases the recorder and drops the listener, so no finish callback
			// comes for this attempt; mVecordFile still names the file that was not recorded.
			releaseRecord();
			onRecordFinishListener = null;
		}
	}

	/** Ends the recording; kept, it goes to the finish listener, else the file is dropped. */
	public void stopRecorder(boolean save) {
		// The timed stop is removed first, so a stop made by hand is not followed by a second stop
		// when the limit comes.
		removeCallbacks(maxTimeReached);
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// MediaRecorder.stop throws when no valid data was recorded, for example right
				// after start; such a recording is treated as not saved and its file is deleted.
				save = false;
			}
			releaseRecord();
		}
		if (save && onRecordFinishListener != null) {
			onRecordFinishListener.onRecordFinish();
		} else if (!save && mVecordFile != null) {
			mVecordFile.delete();
		}
		// The listener is cleared either way, so a later stop cannot call it twice.
		onRecordFinishListener = null;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	public void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
