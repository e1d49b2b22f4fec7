/*
 * Wraps one video download. The handler built in the constructor receives the result of
 * DataService2.loadVideo and forwards it to the current listener, which DownFileService may swap
 * mid-download. Either outcome removes the helper from the service's map, so the service must
 * still be running when the result arrives.
 */
package com.evvozo.driftbottle.service;

import android.content.Context;
import android.os.Message;

import com.evvozo.driftbottle.PlayVideoActivity;
import com.evvozo.driftbottle.entity.MHandler;
import com.elmetec.net.DataService2;

import java.io.File;

public class DownVideoHelper {

	private MHandler handler;
	private Context mContext;
	private String videoUrl;
	private PlayVideoActivity.DownLoadVideoListener mListener;

	/**
	 * Leaves handler null, so initHandler must run before startDownVideo.
	 */
	public DownVideoHelper() {
	}

	public DownVideoHelper(Context mContext, String videoUrl,
			PlayVideoActivity.DownLoadVideoListener listener) {
		this.mContext = mContext;
		this.videoUrl = videoUrl;
		mListener = listener;
		initHandler();
	}

	public void initHandler() {
		handler = new MHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:// 下载成功的回调
					// Success needs a File that exists; a null or missing file is reported as a
					// failure.
					File file = (File) msg.obj;
					if (file != null && file.exists()) {
						if (mListener != null) {
							mListener.downLoadSuccess(file.getAbsolutePath());
						}
					} else {
						if (mListener != null) {
							mListener.downLoadFail("下载文件失败");
						}
					}
					// Removal happens on every outcome, so a later request for this URL starts a
					// fresh download.
					DownFileService.getInstance().removedownLoadVideoHelper(
							videoUrl);
					break;
				case 1001:// 下载失败
					String failMsg = (String) msg.obj;
					if (mListener != null) {
						mListener.downLoadFail("" + failMsg);
					}
					DownFileService.getInstance().removedownLoadVideoHelper(
							videoUrl);
					break;
				}
			}
		};
	}

	// 开始下载视频
	public void startDownVideo() {
		DataService2.loadVideo(handler, videoUrl);
	}

	public PlayVideoActivity.DownLoadVideoListener getmListener() {
		return mListener;
	}

	/**
	 * DownFileService sets this when the same URL is requested again; the handler reads the field
	 * when the result arrives, so the newest listener gets it.
	 */
	public void setmListener(PlayVideoActivity.DownLoadVideoListener mListener) {
		this.mListener = mListener;
	}

}
