/*
 * Shows an audio playback widget that switches between a normal layout and a playing layout, with
 * two animated side views and a countdown label. play(num) starts a Timer whose background task
 * posts one message per second to a Handler. The handler writes the remaining seconds into the
 * label, or calls stop() once the count reaches zero. stop() restores the normal layout, cancels
 * the timer and stops the side views. The isPlaying flag guards both calls, so repeated calls are
 * ignored, and setBtnType switches every drawable between two skins.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioSignPlayView extends RelativeLayout {

	private Context mContext;
	private LinearLayout linPlayStateRoot;
	private LinearLayout linNormalStateRoot;
	private TextView tvPlayBtnMiddle;
	private ImageView tvPlayBtnLeft;
	private ImageView tvPlayBtnRight;
	private TextView tvTimer;
	private PlayLeftRightView leftView;
	private PlayLeftRightView rightView;
	private Timer t;
	/**
	 * Seconds left in the countdown; play and setTime write it, and the timer thread lowers it by
	 * one after each tick.
	 */
	private int time = 0;
	private Handler handler;
	private boolean isPlaying = false;

	public AudioSignPlayView(Context context) {
		this(context, null);
	}

	public AudioSignPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioSignPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_audio_sign_play,
				this, true);
		initView();
	}

	private void initView() {
		t = new Timer();
		linPlayStateRoot = (LinearLayout) findViewById(R.id.lin_play_state_root);
		linNormalStateRoot = (LinearLayout) findViewById(R.id.lin_nor_state_root);
		tvPlayBtnMiddle = (TextView) findViewById(R.id.tv_play_btn_middle);
		tvPlayBtnLeft = (ImageView) findViewById(R.id.tv_play_btn_left);
		tvPlayBtnRight = (ImageView) findViewById(R.id.tv_play_btn_right);
		leftView = (PlayLeftRightView) findViewById(R.id.text_view_2);
		rightView = (PlayLeftRightView) findViewById(R.id.text_view);
		leftView.type = 1;
		rightView.type = 0;
		tvTimer = (TextView) findViewById(R.id.timer);
		// The no-argument Handler binds to the constructing thread's looper, so the timer thread
		// reaches the views only through these messages: what 1 updates the label and what 2 ends
		// playback.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					tvTimer.setText(msg.arg1 + "s");
					break;
				case 2:
					stop();
					break;
				}
			}

		};
	}

	/**
	 * Type 0 selects the voice-signature skin and any other value selects the phone-booth skin;
	 * both side views always get the same pair of images.
	 */
	public void setBtnType(int type) {
		if (type == 0) {// 声音签名样式
			tvPlayBtnMiddle.setBackgroundResource(R.drawable.selector_audio_sign_paly);
			tvPlayBtnLeft.setBackgroundResource(R.drawable.sign_audio_play_left);
			tvPlayBtnRight.setBackgroundResource(R.drawable.sign_audio_play_right);
			tvTimer.setBackgroundResource(R.drawable.sign_audio_playing_txt_bg);
			tvTimer.setTextColor(getResources().getColor(R.color.white));
			leftView.setLeftRes(R.drawable.sign_audio_playing_left);
			leftView.setRightRes(R.drawable.sign_audio_playing_right);
			rightView.setLeftRes(R.drawable.sign_audio_playing_left);
			rightView.setRightRes(R.drawable.sign_audio_playing_right);
		} else {// 电话亭样式
			tvPlayBtnMiddle.setBackgroundResource(R.drawable.selector_btn_tel_booth_play);
			tvPlayBtnLeft.setBackgroundResource(R.drawable.tel_booth_left);
			tvPlayBtnRight.setBackgroundResource(R.drawable.tel_booth_right);
			tvTimer.setBackgroundResource(R.drawable.tel_booth_playing_txt_bg);
			tvTimer.setTextColor(getResources().getColor(R.color.blue_theme));
			leftView.setLeftRes(R.drawable.tel_booth_left);
			leftView.setRightRes(R.drawable.tel_booth_right);
			rightView.setLeftRes(R.drawable.tel_booth_left);
			rightView.setRightRes(R.drawable.tel_booth_right);
		}
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
	/**
	 * A fresh Timer is needed on every play, because a cancelled Timer cannot be scheduled again.
	 */
	private void setTimerTask() {
		t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				// Example: play(3) posts 3s, 2s and 1s at 0, 1 and 2 seconds, then at 3 seconds
				// time is 0 and the stop message goes out; play(0) stops on the very first tick.
				if (time > 0) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = time;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = time;
					handler.sendMessage(msg);
				}
				time--;

			}
		}, 0, 1000);
	}

	/**
	 * A second call while playing neither resets the countdown nor starts a second timer.
	 */
	public void play(int num) {
		if (!isPlaying) {
			isPlaying = true;
			time = num;
			setTimerTask();
			linPlayStateRoot.setVisibility(VISIBLE);
			linNormalStateRoot.setVisibility(INVISIBLE);
			leftView.start();
			rightView.start();
		}
	}

	public void stop() {
		if (isPlaying) {
			isPlaying = false;
			linPlayStateRoot.setVisibility(INVISIBLE);
			linNormalStateRoot.setVisibility(VISIBLE);
			t.cancel();
			leftView.stop();
			rightView.stop();
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

}
