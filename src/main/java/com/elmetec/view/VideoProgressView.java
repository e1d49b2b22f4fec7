/*
 * Draws a bar whose filled width is the played time over totalTime, plus a 2-pixel white mark at
 * each recorded pause point. Played time is playedBefore plus, while in START, the uptime since
 * the run began; setCurrentState folds a run into playedBefore on pause. While in START a runnable
 * redraws every 50 ms and stops reposting after a pause. Nothing is drawn until setTotalTime gets
 * a positive value.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback bar of a video: fills with the time played while in START, holds in PAUSE, and marks
 * each pause point put into its list.
 */
public class VideoProgressView extends View {

	public enum State {
		START, PAUSE
	}

	private long totalTime;
	private State currentState = State.PAUSE;
	/** pause points in ms */
	private final List<Integer> progressList = new ArrayList<Integer>();
	/** ms played when the current run started, and when it started */
	private long playedBefore;
	private long startedAt;
	private final Paint barPaint = new Paint();
	private final Paint markPaint = new Paint();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			invalidate();
			if (currentState == State.START) {
				postDelayed(this, 50);
			}
		}
	};

	public VideoProgressView(Context context) {
		this(context, null);
	}

	public VideoProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		barPaint.setColor(Color.rgb(0x2F, 0x80, 0xD1));
		markPaint.setColor(Color.WHITE);
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setCurrentState(State state) {
		// Only a real change from PAUSE to START stamps startedAt and starts the redraw loop, so a
		// repeated START neither restarts the run nor posts a second loop.
		if (state == State.START && currentState != State.START) {
			startedAt = SystemClock.uptimeMillis();
			post(refresh);
		} else if (state == State.PAUSE && currentState == State.START) {
			// Only a change from START to PAUSE adds the run's length. For example, a start at
			// uptime 10000 and a pause at 13500 add 3500 ms.
			playedBefore += SystemClock.uptimeMillis() - startedAt;
		}
		currentState = state;
		invalidate();
	}

	/** Records a pause point; the bar resumes from it. */
	public void putProgressList(int position) {
		progressList.add(position);
		// playedBefore is replaced, not added to, so the bar moves to the given position.
		playedBefore = position;
		invalidate();
	}

	/** Back to the start, with no pause points. */
	public void initProgressList() {
		progressList.clear();
		playedBefore = 0;
		invalidate();
	}

	private long getProgress() {
		long played = playedBefore;
		if (currentState == State.START) {
			played += SystemClock.uptimeMillis() - startedAt;
		}
		// The value is clamped to totalTime so the bar never runs past the right edge. With no
		// total the raw value comes back, and onDraw doesn't draw it.
		return totalTime > 0 ? Math.min(played, totalTime) : played;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (totalTime <= 0) {
			return;
		}
		// For example, a width of 400 with a total of 10000 ms and progress of 2500 ms fills 100
		// px.
		canvas.drawRect(0, 0, getWidth() * getProgress() / (float) totalTime, getHeight(), barPaint);
		for (int p : progressList) {
			// Points beyond totalTime are drawn at the right edge.
			float x = getWidth() * Math.min(p, totalTime) / (float) totalTime;
			canvas.drawRect(x - 1, 0, x + 1, getHeight(), markPaint);
		}
	}
}
