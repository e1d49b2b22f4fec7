/*
 * Draws a bottle bitmap with a pulsing heart bitmap inside it; both are decoded once from the
 * resource ids given to the constructor. start() posts a runnable that steps a 20-step phase every
 * 50 ms and redraws, so one beat lasts about a second. onDraw turns the phase into a heart scale.
 * Type 1 swaps the measured width and height and rotates the canvas so the bottle lies on its
 * side. Detaching stops the loop.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The meeting-call bottle on the main screen: a bottle picture with a heart in it that beats
 * once start() is called. Type 0 stands on the beach, type 1 lies on the sea.
 */
public class MeetingCallBottleView extends View {

	private final Bitmap heart;
	private final Bitmap bottle;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int type;
	private boolean beating;
	/** beat phase, 0..19 */
	private int phase;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			// Wrapping at 20 keeps phase in the range 0..19, which is the range onDraw's scale
			// formula expects.
			phase = (phase + 1) % 20;
			invalidate();
			if (beating) {
				postDelayed(this, 50);
			}
		}
	};

	public MeetingCallBottleView(Context context, int heartRes, int bgRes) {
		super(context);
		heart = BitmapFactory.decodeResource(getResources(), heartRes);
		bottle = BitmapFactory.decodeResource(getResources(), bgRes);
	}

	public void setType(int type) {
		this.type = type;
		requestLayout();
	}

	public void start() {
		// The guard stops a second start() from posting another copy of the runnable; two chains
		// would double the beat speed.
		if (!beating) {
			beating = true;
			post(beat);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = bottle == null ? 0 : bottle.getWidth();
		int h = bottle == null ? 0 : bottle.getHeight();
		if (type == 1) {
			// A bottle on its side needs its bitmap's height as the view's width and the bitmap's
			// width as the view's height.
			setMeasuredDimension(h, w);
		} else {
			setMeasuredDimension(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bottle == null) {
			return;
		}
		canvas.save();
		if (type == 1) {
			// Rotating about the view's centre and then shifting by half the size difference puts
			// the bitmap's centre on the view's centre. For example, a 60x200 bitmap in a 200x60
			// view is shifted by (70, -70).
			canvas.rotate(-90, getWidth() / 2f, getHeight() / 2f);
			canvas.translate((getWidth() - bottle.getWidth()) / 2f, (getHeight() - bottle.getHeight()) / 2f);
		}
		canvas.drawBitmap(bottle, 0, 0, paint);
		if (heart != null) {
			// The scale is 1.0 at phase 0, drops to 0.8 at phase 10 and climbs back to 0.98 at
			// phase 19. For example, phase 5 gives 0.8 + 0.2*5/10 = 0.9.
			float scale = 0.8f + 0.2f * Math.abs(10 - phase) / 10f;
			// The heart centre is given in bitmap coordinates, half way across and 60% down, so it
			// turns with the bottle for type 1.
			float cx = bottle.getWidth() / 2f, cy = bottle.getHeight() * 0.6f;
			canvas.translate(cx, cy);
			canvas.scale(scale, scale);
			canvas.drawBitmap(heart, -heart.getWidth() / 2f, -heart.getHeight() / 2f, paint);
		}
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag stops a run already in progress from reposting, and a later start()
		// can then begin a fresh loop.
		beating = false;
		removeCallbacks(beat);
		super.onDetachedFromWindow();
	}
}
