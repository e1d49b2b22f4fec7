/*
 * A TextView that draws its text itself at a horizontal offset that a self-posting Runnable
 * advances every frame. init measures the text and width, startScroll starts the chain and
 * stopScroll ends it. When the text has fully left the view, the scroll stops and the listener is
 * told.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Runs its text once from the right edge out past the left edge, then tells the listener.
 */
public class AutoScrollTextView extends TextView {

	public interface ScrollListener {
		void finish();
	}

	private ScrollListener scrollListener;
	private float textLength;
	private float viewWidth;
	/** how far the text has moved in from the right edge */
	private float step;
	private boolean isScrolling;

	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			// 2 px every 16 ms, about 125 px per second.
			step += 2;
			invalidate();
			// The text starts at x = viewWidth - step, so it is fully off the left edge once step
			// exceeds viewWidth + textLength. With a width of 720 and text 300 wide, that takes
			// 511 ticks, roughly 8 seconds.
			if (step > viewWidth + textLength) {
				stopScroll();
				if (scrollListener != null) {
					scrollListener.finish();
				}
			} else if (isScrolling) {
				// stopScroll clears isScrolling, so a tick already queued does not post another.
				postDelayed(this, 16);
			}
		}
	};

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Measures the text; the view width falls back to the screen width before layout. */
	public void init(WindowManager windowManager) {
		// Call after setText and before startScroll; it also resets step, so the next run starts
		// again from the right edge.
		textLength = getPaint().measureText(getText().toString());
		viewWidth = getWidth();
		if (viewWidth <= 0) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		step = 0;
	}

	public void startScroll() {
		isScrolling = true;
		// Drops any pending tick, so repeated starts never run two chains at double speed.
		removeCallbacks(scroller);
		post(scroller);
	}

	public void stopScroll() {
		isScrolling = false;
		removeCallbacks(scroller);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Once laid out, the real width replaces the screen-width fallback from init.
		viewWidth = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// The baseline is placed one text size below the top padding; gravity and line spacing are
		// not used.
		float y = getTextSize() + getPaddingTop();
		// super.onDraw is not called, so only this one moving line is drawn.
		canvas.drawText(getText(), 0, getText().length(), viewWidth - step, y, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so no ticks stay queued for a detached view.
		stopScroll();
		super.onDetachedFromWindow();
	}
}
