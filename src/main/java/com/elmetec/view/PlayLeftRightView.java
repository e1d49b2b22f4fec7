/*
 * Reveals a bitmap step by step from one edge as a playing indicator. A Runnable advances an index
 * from 0 to 99 every 16 ms while isPlay is true, and each frame redraws. onDraw decodes the bitmap
 * again and copies a strip of it whose width is index percent of both the bitmap and the view. The
 * strip grows from the left edge for type 0 and from the right edge otherwise. The size comes from
 * the layout params or from onSizeChanged.
 */
package com.elmetec.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evvozo.driftbottle.R;

public class PlayLeftRightView extends View {
	private boolean isPlay = false;
	/**
	 * getBitmap(0) takes the else branch, so type 0 shows rightRes growing from the left. Type 1
	 * shows leftRes growing from the right, and any other value shows rightRes growing from the
	 * right.
	 */
	public int type = 0; // 0、从左

	private int leftRes = R.drawable.sign_audio_play_left;
	private int rightRes = R.drawable.sign_audio_play_right;
	private Bitmap leftBitmap;

	int viewWidth = 0;
	int viewHeight = 0;

	/**
	 * Starting at 100 makes a draw before start() show the whole image; the first frame turns it
	 * into 1.
	 */
	int index = 100;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Wraps at 100, so the reveal runs from empty to 99 percent and then starts over.
			index++;
			index = index % 100;
			invalidate(); // 每次刷新时 重新绘制
			if (isPlay) {
				handler.postDelayed(runnable, 16);
			}
		}
	};

	private Handler handler = new Handler();

	public PlayLeftRightView(Context context) {
		this(context, null);
	}

	public PlayLeftRightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayLeftRightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Size comes from exact values in these params and from the laid-out size. Until either is
		// known both are 0 and the drawn area is empty.
		if (params.width >= 0) viewWidth = params.width;
		if (params.height >= 0) viewHeight = params.height;
		super.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isPlay) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 16);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	private void init() {
		// Replaced on the first onDraw, since both branches there call getBitmap.
		leftBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tel_booth_left);
	}

	private void getBitmap(int type) {
		Resources res = getResources();
		if (type == 1) {
			leftBitmap = BitmapFactory.decodeResource(res, leftRes);
		} else {
			leftBitmap = BitmapFactory.decodeResource(res, rightRes);
		}
	}

	/**
	 * The first frame comes after 20 ms. stop() only clears the flag, so the picture freezes at
	 * the current width once the pending frame has run.
	 */
	public void start() {
		isPlay = true;
		handler.postDelayed(runnable, 20);// 动画 开始
	}

	public void stop() {
		isPlay = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect current = new Rect();
		Rect dst = new Rect();

		if (type == 0) {
			getBitmap(type);
			current.left = 0;
			current.top = 0;
			// Example: index 50, a 200 px bitmap and a 100 px view give source 0..100 scaled into
			// destination 0..50.
			current.right = (int) (leftBitmap.getWidth() * (index / 100.0));
			current.bottom = leftBitmap.getHeight();
			dst.left = 0;
			dst.top = 0;
			dst.right = (int) (viewWidth * (index / 100.0));
			dst.bottom = viewHeight;
		} else {
			getBitmap(type);
			// Example: index 25 with the same sizes gives source 150..200 and destination 75..100,
			// the rightmost quarter.
			current.left = (int) (leftBitmap.getWidth() * (1 - index / 100.0));
			current.top = 0;
			current.right = leftBitmap.getWidth();
			current.bottom = leftBitmap.getHeight();
			dst.left = (int) (viewWidth * (1 - index / 100.0));
			dst.top = 0;
			dst.right = viewWidth;
			dst.bottom = viewHeight;
		}
		drawBitmap(canvas, current, dst, leftBitmap);

	}

	private void drawBitmap(Canvas canvas, Rect src, Rect dst, Bitmap bitmap) {
		// onDraw always passes a destination; this fallback would draw the bitmap at its own size.
		if (dst == null) {
			dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
		// SRC_OVER draws the bitmap over what is already there, using its alpha.
		Xfermode xf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		p.setXfermode(xf);
		canvas.drawBitmap(bitmap, src, dst, p);
	}

	public int getLeftRes() {
		return leftRes;
	}

	/**
	 * getBitmap reads these on every draw, so a change shows on the next frame.
	 */
	public void setLeftRes(int leftRes) {
		this.leftRes = leftRes;
	}

	public int getRightRes() {
		return rightRes;
	}

	public void setRightRes(int rightRes) {
		this.rightRes = rightRes;
	}

}
