/*
 * Shows a user portrait with three indicator layouts that light up in sequence while running.
 * play() posts a delayed message. Each handled message advances a counter through a four-step
 * cycle and reposts itself one second later, as long as inRunning stays true. stop() clears the
 * flag, removes the pending message and hides all indicators.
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

import com.evvozo.driftbottle.R;

/**
 * 电话亭头像效果
 * 
 **/
public class BoothTelephoneUserHeadView extends RelativeLayout {

	private Context context;
	private View rootView;
	private ImageView imageView;
	private LinearLayout play_0;
	private LinearLayout play_1;
	private LinearLayout play_2;
	private LinearLayout[] arrayPlay = new LinearLayout[3];
	private boolean inRunning = false;
	private int count = 0;
	private Handler handler;

	public BoothTelephoneUserHeadView(Context context) {
		this(context, null);
	}

	public BoothTelephoneUserHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoothTelephoneUserHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_booth_tele_head, this);

		imageView = (ImageView) rootView.findViewById(R.id.user_portrait);
		play_0 = (LinearLayout) rootView.findViewById(R.id.play_0);
		play_1 = (LinearLayout) rootView.findViewById(R.id.play_1);
		play_2 = (LinearLayout) rootView.findViewById(R.id.play_2);
		arrayPlay[0] = play_0;
		arrayPlay[1] = play_1;
		arrayPlay[2] = play_2;
		init();
	}

	private void init() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The repost happens only while running, so clearing inRunning ends the one-second
				// loop.
				if(inRunning){
					callBack();
					handler.sendMessageDelayed(
							Message.obtain(handler, 0), 1000);
				}
			}
		};
	}

	/**
	 * 回调
	 */
	private void callBack() {
		// count cycles 1, 2, 3, 0: at 0 only the first indicator shows, at 1 two show, at 2 all
		// three show, and at 3 none show. stop() does not reset count, so a later play resumes the
		// cycle where it left off.
		count++;
		count %= 4;
		if (count == 3) {
			for (int i = 0; i < 3; i++) {
				arrayPlay[i].setVisibility(View.INVISIBLE);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				if (i <= count) {
					arrayPlay[i].setVisibility(View.VISIBLE);
				} else {
					arrayPlay[i].setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * 开始播放
	 */
	public void play() {
		if (!inRunning) {
			inRunning = true;
			handler.sendMessageDelayed(Message.obtain(handler, 0), 1000);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (inRunning) {
			inRunning = false;
			handler.removeMessages(0);
			hideAll();
		}
	}

	/**
	 * 隐藏所有logo
	 */
	private void hideAll() {
		for (int i = 0; i < 3; i++) {
			arrayPlay[i].setVisibility(View.INVISIBLE);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public boolean isRun() {
		return inRunning;
	}

}
