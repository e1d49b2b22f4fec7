/*
 * Shows a play state with a per-second countdown for a list item. play(num) swaps the normal
 * layout for the play layout, starts both side views and starts a Timer that ticks every second on
 * its own thread. Each tick posts to a Handler created on the constructing thread. That Handler
 * either writes the remaining seconds into tvTimer or calls stop(). stop() restores the normal
 * layout, cancels the timer and stops the side views. The isPlaying flag makes repeated play or
 * stop calls no-ops, and setBtnType switches between two drawable and colour schemes.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

import java.util.Timer;
import java.util.TimerTask;

public class TelBoothListItemPlayView extends RelativeLayout {

	private Context mContext;
	/**
	 * Seconds left in the countdown; the Timer thread reads and decrements it, and setTime and
	 * play overwrite it.
	 */
	private int time = 0;
	private LinearLayout linPlayStateRoot,linNormalStateRoot;
	private TextView tvPlayBtnMiddle,tvTimer;
	private ImageView tvPlayBtnLeft,tvPlayBtnRight;
	private boolean isPlaying = false;
	/**
	 * Timer for the current countdown; setTimerTask replaces it on each play and stop cancels it.
	 */
	private Timer t;
	private PlayLeftRightView leftView,rightView;

	public TelBoothListItemPlayView(Context context) {
		this(context,null);
	}

	public TelBoothListItemPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TelBoothListItemPlayView(Context context, AttributeSet attrs,
                                    int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_tel_booth_play,
				this, true);
		initView();
	}

	private void initView() {
		// 定时器
		t = new Timer();
		linPlayStateRoot = (LinearLayout) findViewById(R.id.lin_play_state_root);
		linNormalStateRoot = (LinearLayout) findViewById(R.id.lin_nor_state_root);
		tvPlayBtnMiddle = (TextView) findViewById(R.id.tv_play_btn_middle);
		tvPlayBtnLeft = (ImageView) findViewById(R.id.tv_play_btn_left);
		tvPlayBtnRight = (ImageView) findViewById(R.id.tv_play_btn_right);
		leftView = (PlayLeftRightView) findViewById(R.id.text_view_2);
		rightView = (PlayLeftRightView) findViewById(R.id.text_view);
		leftView.type=1;
		rightView.type=0;
		tvTimer = (TextView) findViewById(R.id.timer);

		// Handler() binds to the Looper of the thread running the constructor, so the text and
		// visibility changes happen there rather than on the Timer thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:// 更新文字
						tvTimer.setText(msg.arg1 + "s");
						break;
					case 2:// 停止播放
						// Falls through to default, which only breaks, so nothing more runs.
						stop();
					default:break;
				}
			}

			;
		};
	}
	
	/**
	 * 设置按钮类型
	 */
	public void setBtnType(int type){
		// Type 0 selects the audio-sign drawables with white timer text; any other value selects
		// the tel-booth set with blue text, where the right-named drawable goes to setLeftRes and
		// the left-named one to setRightRes.
		if(type==0){
			tvPlayBtnMiddle.setBackgroundResource(R.drawable.selector_audio_sign_paly);
			tvPlayBtnLeft.setBackgroundResource(R.drawable.sign_audio_play_left);
			tvPlayBtnRight.setBackgroundResource(R.drawable.sign_audio_play_right);
			tvTimer.setBackgroundResource(R.drawable.sign_audio_playing_txt_bg);
			tvTimer.setTextColor(getResources().getColor(R.color.white));
			
			leftView.setLeftRes(R.drawable.sign_audio_play_left);
			leftView.setRightRes(R.drawable.sign_audio_play_right);
			rightView.setLeftRes(R.drawable.sign_audio_play_left);
			rightView.setRightRes(R.drawable.sign_audio_play_right);
		}else{
			tvPlayBtnMiddle.setBackgroundResource(R.drawable.selector_btn_tel_booth_play);
			tvPlayBtnLeft.setBackgroundResource(R.drawable.tel_booth_left);
			tvPlayBtnRight.setBackgroundResource(R.drawable.tel_booth_right);
			tvTimer.setBackgroundResource(R.drawable.tel_booth_playing_txt_bg);
			tvTimer.setTextColor(getResources().getColor(R.color.call_audio_sign_play_blue));
			
			leftView.setLeftRes(R.drawable.tel_booth_play_right);
			leftView.setRightRes(R.drawable.tel_booth_play_left);
			rightView.setLeftRes(R.drawable.tel_booth_play_right);
			rightView.setRightRes(R.drawable.tel_booth_play_left);
		}
	}

	private Handler handler;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 启动每秒一次的倒计时
	 */
	private void setTimerTask() {
		// A new Timer is built each time because a cancelled java.util.Timer cannot schedule
		// further tasks.
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first run is immediate (delay 0). For play(3) the ticks send 3s, 2s, 1s at
				// 0, 1 and 2 seconds, and the tick at 3 seconds finds time 0 and sends the stop
				// message.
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
				// Decremented after sending, so each message carries the value before this tick;
				// it keeps dropping below zero until cancel takes effect.
				time--;
			}
		}, 0, 1000);
	}

	public void play(int num) {
		// While already playing the call is ignored, including its num.
		if (!isPlaying) {
			isPlaying = true;
			time = num;
			setTimerTask();
			linPlayStateRoot.setVisibility(View.VISIBLE);
			linNormalStateRoot.setVisibility(View.INVISIBLE);
			leftView.start();
			rightView.start();
		}
	}

	public void stop() {
		if (isPlaying) {
			isPlaying = false;
			linPlayStateRoot.setVisibility(View.INVISIBLE);
			linNormalStateRoot.setVisibility(View.VISIBLE);
			// Ticks already queued on the handler may still arrive; a late stop message is
			// absorbed by the isPlaying check.
			t.cancel();
			leftView.stop();
			rightView.stop();
		}
	}
	
	public boolean isPlaying(){
		return isPlaying;
	}
}
