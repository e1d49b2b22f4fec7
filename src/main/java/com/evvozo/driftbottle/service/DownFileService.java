/*
 * Runs file downloads and video uploads and downloads from a started Android service that other
 * code reaches through a static instance. An intent with a url extra starts a download whose
 * progress is shown in an ongoing notification; the finished file is passed to UIManager.install.
 * Video uploads and downloads are tracked in maps keyed by message id and by URL. A repeat request
 * reuses the running helper and only swaps its view or listener, and helpers remove their own
 * entries when they finish.
 */
package com.evvozo.driftbottle.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.evvozo.driftbottle.PlayVideoActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Msg;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService2;
import com.elmetec.view.ChatVideoItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownFileService extends Service {

	private NotificationManager manager;
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Fixed id, so each notify call replaces the same notification and cancel removes it.
	 */
	private static final int DOWN_NOTT_ID = 1000;
	private String url;

	private Map<String, SendVideoMsgHelper> uploadMap = new HashMap<String, SendVideoMsgHelper>();// 上传视频辅助类Map
	private Map<String, DownVideoHelper> downVideoMap = new HashMap<String, DownVideoHelper>();// 下载视频的辅助类Map

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
	 * not running; helpers call back through it.
	 */
	private static DownFileService fileService;

	public static DownFileService getInstance() {
		return fileService;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		fileService = this;

		super.onCreate();
	}

	/**
	 * Total size from message 1001, used as the divisor for message 1002.
	 */
	private int maxSize = 0;
	/**
	 * Last percentage the listener pushed, used to skip changes of 5 points or less.
	 */
	private int lastIndex = 0;

	/**
	 * Must run before resetProgressBar or updateProgressBar, which use the manager and
	 * notification it creates.
	 */
	private void initNoification() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.download_notification_view);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "漂流瓶子正在下载。。。";
		notification.when = System.currentTimeMillis();
		// FLAG_NO_CLEAR keeps the user from dismissing it; it goes away only through cancel when
		// the download ends.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
		notification.contentView.setProgressBar(R.id.download_progress, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.download_progress_text,
				"0%");
		manager.notify(DOWN_NOTT_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("DownFileService", "service start");
		// Only an intent carrying a url extra starts a download; a null intent or one without the
		// extra only logs.
		if (intent != null && intent.hasExtra("url")) {
			downloadApk(intent.getStringExtra("url"));
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void downloadApk(String url2) {
		// Each call rebuilds the notification at 0%.
		initNoification();
		DataService2.loadCallback(new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// A File in obj ends the download: the notification is cancelled, then the file is
				// installed if it exists, otherwise a failure toast shows.
				case 1000:
					File file = (File) msg.obj;
					manager.cancel(DOWN_NOTT_ID);
					if (file != null && file.exists()) {
						UIManager.install(file, DownFileService.this);
					} else {
						To.show(DownFileService.this,
								R.string.toast_download_fail);
					}
					break;
				case 1001:
					// Stores the total size and puts the bar back to 0%.
					maxSize = (Integer) msg.obj;
					resetProgressBar();
					break;
				case 1002:
					int allsize = (Integer) msg.obj;
					LogUtil.d("downloadservice", "allsize:" + allsize);
					// Percentage of the total, for example 300 of 1200 gives 25.
					int index = allsize * 100 / maxSize;
					updateProgressBar(index);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		}, url2, new DataService2.DownloadLisition() {

			@Override
			public void downloading(int allsize, int maxSize) {
				// For example 500 of 1000 gives 50 + 2 = 52; with lastIndex 45 the gap of 7
				// exceeds 5, so the bar moves and lastIndex becomes 52.
				int index = allsize * 100 / maxSize + 2;
				if (Math.abs(lastIndex - index) > 5) {
					updateProgressBar(index);
					lastIndex = index;
				}
			}
		});
	}

	private void resetProgressBar() {
		notification.contentView.setProgressBar(R.id.download_progress, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.download_progress_text,
				"0%");
		manager.notify(DOWN_NOTT_ID, notification);
	}

	private void updateProgressBar(int index) {
		notification.contentView.setProgressBar(R.id.download_progress, 100,
				index, false);
		notification.contentView.setTextViewText(R.id.download_progress_text,
				index + "%");
		manager.notify(DOWN_NOTT_ID, notification);
	}

	/**
	 * 上传视频文件的方法
	 * 
	 * @param videoMsg
	 *            视频消息
	 * @param view
	 *            对应的ChatVideoItem
	 */
	public void uploadVideoMsg(Msg videoMsg, ChatVideoItem view) {
		// A second call for the same msgId only points the running helper at the new view, so no
		// second upload starts.
		if (uploadMap.containsKey(videoMsg.msgId)) {
			SendVideoMsgHelper helper = uploadMap.get(videoMsg.msgId);
			helper.setVideoItem(view);
		} else {
			Log.d("DownFileService", videoMsg.msgId);
			SendVideoMsgHelper helper = new SendVideoMsgHelper(
					DownFileService.this, videoMsg, view);
			uploadMap.put(videoMsg.msgId, helper);
			helper.setVideoItem(view);
			helper.startUpLoad();
		}
	}

	/**
	 * Frees the msgId so a later uploadVideoMsg starts a fresh upload.
	 */
	public void removeUploadMapItem(String msgId) {
		if (uploadMap.containsKey(msgId)) {
			uploadMap.remove(msgId);
		}
	}

	/**
	 * 下载视频的方法
	 * 
	 * @param videoUrl
	 *            需要下载视频的URL
	 * @param mListener
	 *            下载完成后的回调 成功和失败
	 */
	public void downLoadVideo(String videoUrl, PlayVideoActivity.DownLoadVideoListener mListener) {
		// Repeated requests for one URL share one download; the newest listener replaces the old
		// one, which then gets no callback.
		if (downVideoMap.containsKey(videoUrl)) {
			DownVideoHelper mHelper = downVideoMap.get(videoUrl);
			mHelper.setmListener(mListener);
		} else {
			Log.d("DownFileService", videoUrl);
			DownVideoHelper mHelper = new DownVideoHelper(DownFileService.this,
					videoUrl, mListener);
			downVideoMap.put(videoUrl, mHelper);
			mHelper.startDownVideo();
		}
	}

	/**
	 * 删除整个downVideoMap中对应的(对应下载完成后的)执行下载辅助类(DownVideoHelper)
	 * 
	 * @param videoUrl
	 *            对应的url
	 */
	public void removedownLoadVideoHelper(String videoUrl) {
		// DownVideoHelper calls this when a download ends, so the next request for that URL
		// downloads again.
		if (downVideoMap.containsKey(videoUrl)) {
			downVideoMap.remove(videoUrl);
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d("DownFileService", "service stop");
		fileService = null;
		super.onDestroy();
	}

}
