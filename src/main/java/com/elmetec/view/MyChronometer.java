/*
 * Shows the elapsed time since a base taken from SystemClock.elapsedRealtime. start() posts a
 * runnable that refreshes the text once a second and reposts while running; stop() and detaching
 * cancel it. The base defaults to the time of construction.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time since its base (a SystemClock.elapsedRealtime value) as mm:ss, or hh:mm:ss
 * from an hour on, ticking each second once started.
 */
public class MyChronometer extends TextView {

	private long base;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			updateText();
			if (running) {
				postDelayed(this, 1000);
			}
		}
	};

	public MyChronometer(Context context) {
		this(context, null);
	}

	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		base = SystemClock.elapsedRealtime();
		updateText();
	}

	public void setBase(long base) {
		this.base = base;
		updateText();
	}

	public void start() {
		running = true;
		// Removing the runnable first means repeated start() calls leave only one ticking chain.
		removeCallbacks(tick);
		post(tick);
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
	}

	private void updateText() {
		// A base in the future clamps to 0. For example, 3725 s gives h=1, m=2, s=5 and shows
		// 01:02:05, while 125 s shows 02:05.
		long seconds = Math.max(0, (SystemClock.elapsedRealtime() - base) / 1000);
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		setText(h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s));
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
