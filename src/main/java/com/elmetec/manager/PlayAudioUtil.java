/*
 * Plays one voice clip at a time with MediaPlayer. It prefers a local file for the clip's URL;
 * otherwise it streams the URL and also hands it to DataService2.downloadAudio. The single
 * mediaPlayer field is released before each new clip and again by completion or mediaPlayerReset.
 * PlayAudioListener.onPlayCompletion is called when playback ends, is reset, or cannot start.
 */
package com.elmetec.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.Msg;
import com.elmetec.net.DataService2;

import java.io.File;
import java.io.IOException;

/**
 * 播放语音工具类
 *
 */
public class PlayAudioUtil {
	private String tag = PlayAudioUtil.class.getSimpleName();
	private Context context;
	/**
	 * In this class only onPlayCompletion is invoked on it, without a null check, so it must be
	 * non-null before play is called.
	 */
	private PlayAudioListener listener;

	public MediaPlayer mediaPlayer;
	public PlayAudioUtil(Context context, PlayAudioListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Play audio（播放语音）
	 *
	 * @param myAudio
	 *            the audio to play
	 */
	public void play(final Audio myAudio) {
		play(myAudio, null);
	}

	/**
	 * Opens the bundled ring asset; returns null if openFd throws IOException.
	 */
	private AssetFileDescriptor getAssets(){
		AssetManager asset = context.getResources().getAssets();
		AssetFileDescriptor descriptor = null;
		try {
			descriptor = asset.openFd("/audio/ring.wma");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return descriptor;
	}
	public void play(Audio myAudio, final PlayStartCallback startCallback) {
		final String soundUrlLoc = myAudio.url;
		if (TextUtils.isEmpty(soundUrlLoc)) {
			listener.onPlayCompletion();
		}else{
			String temp;
			// An existing local file takes priority over the network URL.
			File locPath = TextManager.getMapAudioUrl(soundUrlLoc);
			LogUtil.i(tag, "本地有这个语音文件吗===locPath======="+locPath+"============"+locPath.exists());
			if (locPath != null && locPath.exists()) {//播放本地的
				temp = locPath.getAbsolutePath();
				LogUtil.e(tag, "播放本地的。。。。。"+temp);
			}else{
				temp = soundUrlLoc;//在线播放的
				LogUtil.e(tag, "在线播放。。。。。"+temp);
				DataService2.downloadAudio(soundUrlLoc,new Handler(context.getMainLooper()));
			}

			if (TextUtils.isEmpty(temp)) {
				To.show(context, R.string.toast_file_not_exist);
				listener.onPlayCompletion();
			}else{
				// Releasing the previous player first stops any clip still playing, so two clips
				// never overlap.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = MediaPlayer.create(context,
						Uri.parse(temp));

				// MediaPlayer.create returns null when it cannot prepare the source. A failed
				// local path is retried with the original URL, and if that also fails the listener
				// is told playback completed.
				if(mediaPlayer == null) {
					mediaPlayer = MediaPlayer.create(context,
							Uri.parse(soundUrlLoc));
					if(mediaPlayer == null){
						listener.onPlayCompletion();
						return;
					}
				}
				mediaPlayer.start();
				// onPlayStart is posted 500 ms after start() on the main looper, so it runs on the
				// UI thread whichever thread calls play.
				if(startCallback!=null){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(startCallback!=null){
								startCallback.onPlayStart();
							}
						}
					}, 500);
				}
				mediaPlayer.setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								completion(null);
							}
						});
				mediaPlayer
						.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
							@Override
							public void onTimedText(MediaPlayer mp,
													TimedText text) {
							}
						});
			}
		}
	}

	/**
	 * Called by the completion listener with null. It stops and releases the player and clears the
	 * field so the next play starts fresh, then notifies the listener.
	 */
	public void completion(Msg chat) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		listener.onPlayCompletion();
	}

	/**
	 * Stops and releases, then drops the reference. The listener is always notified.
	 */
	public void mediaPlayerReset() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		listener.onPlayCompletion();
	}

	public interface PlayAudioListener {
		void onPlayStart();
		void onPlaying();
		void onPlayCompletion();
	}

	public interface PlayStartCallback {
		void onPlayStart();
	}
}
