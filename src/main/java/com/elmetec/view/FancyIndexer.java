/*
 * Vertical letter bar split into 27 equal cells. onTouchEvent maps the finger's y to a cell,
 * stores it in touchIndex and reports the letter only when the cell changes. onDraw reads
 * touchIndex to enlarge and tint that letter, and lifting the finger clears it.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the friend lists: A to Z, then #. Touching or sliding over it reports
 * each letter once as the finger reaches it; the touched letter is drawn larger.
 */
public class FancyIndexer extends View {

	public interface OnTouchLetterChangedListener {
		void onTouchLetterChanged(String letter);
	}

	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchLetterChangedListener listener;
	private int touchIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FancyIndexer(Context context) {
		this(context, null);
	}

	public FancyIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets one twenty-seventh of the height.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			boolean touched = i == touchIndex;
			// The touched letter fills its cell; the others use 70 percent of it.
			paint.setTextSize(cell * (touched ? 1.0f : 0.7f));
			paint.setColor(touched ? Color.rgb(0x2F, 0x80, 0xD1) : Color.GRAY);
			// ascent is negative, so subtracting half of descent + ascent centres the glyphs
			// vertically in the cell.
			float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: height 540 gives cells of 20; y = 105 is 5.25 cells, which truncates to 5,
			// so "F".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Clamped, so a finger above the bar gives "A" and one below it gives "#".
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Moving within one cell reports nothing; only a new cell calls the listener.
			if (index != touchIndex) {
				touchIndex = index;
				if (listener != null) {
					listener.onTouchLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true for DOWN keeps the MOVE and UP events coming.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
