/*
 * A TextView that counts down once per second through a Handler message. It counts only while it
 * has been started and its window is visible. updateRunning combines the two flags, and on a
 * change it either queues the first tick after one second or removes pending ticks. Each tick
 * decrements count and reports it to the listener; at zero or below it reports finish and stops
 * itself. The view never changes its own text.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCountDownView extends TextView {
	private CountDownListeren mCountDownListeren;
	Handler handler;
	/**
	 * Starts false, so start() produces no ticks until the window reports VISIBLE.
	 */
	private boolean isShow;
	private boolean isStart;// 专门为倒计时服务的
	private boolean isRunning;
	/**
	 * Set through setCount before start(); it is decremented only when a listener is set.
	 */
	private int count = 0;

	public MyCountDownView(Context context) {
		this(context, null);
	}

	public MyCountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (isRunning) {
					callBack();
					// Checked again because callBack may call stop() when the count runs out, and
					// then no further tick must be queued.
					if (isRunning)
						handler.sendMessageDelayed(
								Message.obtain(handler, 0), 1000);
				}
			};
		};
	}

	public void callBack() {
		if (mCountDownListeren != null) {
			// With count 3, the ticks report 2, 1 and 0, and the 0 tick also calls onFinish and
			// stops.
			count--;
			mCountDownListeren.onCount(count);
			if (count <= 0) {
				mCountDownListeren.onFinish();
				stop();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isShow = false;
		updateRunning();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		isShow = (visibility == View.VISIBLE);
		updateRunning();
	}

	/**
	 * 开始倒计时
	 */
	public void start() {
		isStart = true;
		updateRunning();
	}

	/**
	 * 结束倒计时
	 */
	public void stop() {
		isStart = false;
		updateRunning();
	}

	/**
	 * 更新控件的运动状态
	 */
	public void updateRunning() {
		boolean running = isShow && isStart;
		// Acts only on a change, so repeated start() calls do not queue extra ticks.
		if (running != isRunning) {
			if (running) {
				handler.sendMessageDelayed(Message.obtain(handler, 0), 1000);
			} else {
				handler.removeMessages(0);
			}
			isRunning = running;
		}
	}

	/**
	 * 获取倒计时数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置倒计时数
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public interface CountDownListeren {
		/**
		 * 倒计时
		 * 
		 * @param count
		 */
		void onCount(int count);

		/**
		 * 结束倒计时
		 */
		void onFinish();
	}

	public CountDownListeren getmCountDownListeren() {
		return mCountDownListeren;
	}

	public void setmCountDownListeren(CountDownListeren mCountDownListeren) {
		this.mCountDownListeren = mCountDownListeren;
	}

}
