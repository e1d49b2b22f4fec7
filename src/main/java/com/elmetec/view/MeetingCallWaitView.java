/*
 * Draws three expanding, fading arcs around the view's centre as a waiting animation. A Runnable
 * on a Handler advances a shared frame counter every 16 ms while isPlaying is true, and each frame
 * triggers a redraw. Each arc is drawn only while the counter is inside its own window, so the
 * arcs appear one after another. play() starts the loop after a one-second delay and stop() clears
 * the flag. Attaching to and detaching from the window pause and resume the posted frames.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elmetec.manager.MoMaUtil;

public class MeetingCallWaitView extends View {
	private boolean isPlaying = false;// true表示 动画正在进行
	/**
	 * Steps by 2 modulo 210, so it takes the even values 0 to 208; one cycle is 105 frames, about
	 * 1.7 s at 16 ms per frame.
	 */
	int index = 0;// 圈圈 动态使用的 常量

	/**
	 * Reposts itself only while isPlaying is true, so clearing the flag ends the loop after the
	 * pending run.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			index += 2;
			index = index % 210;
			invalidate(); // 每次刷新时 重新绘制
			if (isPlaying) {
				handler.postDelayed(runnable, 16);
			}
		}
	};

	private int width;
	private int height;

	private Paint p;// 画笔 加载动画
	private Context mContext;
	private int circleX;
	private int circleY;

	/**
	 * With a start index of 0 and a window of 100, arc 1 is drawn for index 2 to 98. Arc 2 is
	 * drawn for 32 to 128 and arc 3 for 72 to 168. Radii of 0 mean each arc's size comes only from
	 * its frame offset.
	 */
	private int circle1Radius = 0;
	private int circle1StartP = 270; // 起始角度
	private int circle1Long = 90;
	private int circle1StartIndex = 0;// 起始index
	private int circle1StopIndex = 100;// 停止index

	private int circle2Radius = 0;
	private int circle2StartP = 270; // 起始角度
	private int circle2Long = 330;
	private int circle2StartIndex = 30;// 起始index
	private int circle2StopIndex = 100;// 停止index

	private int circle3Radius = 0;
	private int circle3StartP = 270; // 起始角度
	private int circle3Long = 90;
	private int circle3StartIndex = 70;// 起始index
	private int circle3StopIndex = 100;// 停止index

	/**
	 * Converted through MoMaUtil.dip2px on every draw to get the stroke width.
	 */
	private int acrWidth = 1; // dp

	private Handler handler = new Handler();

	public MeetingCallWaitView(Context context) {
		this(context, null);
	}

	public MeetingCallWaitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MeetingCallWaitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// 加载动画 圈圈 画笔设置
		p = new Paint();
		p.setColor(0xffff0000);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// These params give a first centre; onDraw() replaces it with half the laid-out size.
		width = params.width;
		height = params.height;
		circleX = this.width / 2;
		circleY = this.height / 2;
		super.setLayoutParams(params);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The runnable is removed before it is reposted, so only one copy is queued; two copies
		// would advance the counter twice per frame.
		if (isPlaying) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 16);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// isPlaying is left set, so a later attach resumes the animation.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	/**
	 * 开始播放动画
	 */
	public void play() {
		if (!isPlaying) {
			isPlaying = true;
			index = 0;
			// The counter is reset so the first arc grows from nothing.
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * 结束播放动画
	 */
	public void stop() {
		if (isPlaying) {
			isPlaying = false;
			index = 0;
			// Index 0 draws nothing, because each window test requires index to be strictly
			// greater than the arc's start index.
			invalidate();
		}
	}

	/**
	 * 是否正在动画
	 */

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Only changes the flag; setting true posts nothing until the next attach, and setting false
	 * stops the loop at its next run.
	 */
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * 重写onDraw() 绘制加载动画的小圈圈 呼吸圈圈
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre is recomputed from the laid-out size on every frame.
		circleX = getWidth() / 2;
		circleY = getHeight() / 2;

		if (index > circle1StartIndex
				&& index < (circle1StartIndex + circle1StopIndex)) {
			drawC(canvas, p, circleX, circleY, circle1Radius, circle1StartP,
					circle1Long, circle1StartIndex, index);
		}

		if (index > circle2StartIndex
				&& index < (circle2StartIndex + circle2StopIndex)) {
			drawCSub(canvas, p, circleX, circleY, circle2Radius, circle2StartP,
					circle2Long, circle2StartIndex, index);
		}

		if (index > circle3StartIndex
				&& index < (circle3StartIndex + circle3StopIndex)) {
			drawC(canvas, p, circleX, circleY, circle3Radius, circle3StartP,
					circle3Long, circle3StartIndex, index);
		}

	}

	private void drawC(Canvas canvas, Paint p, int circleX, int circleY,
			int circleRadius, int startP, int cLong, int startIndex, int index) {
		// i is the offset into the window. Alpha is 200 - 2i: at index 50, arc 1 has i = 50 and
		// alpha 100. Its diameter is floor(1.5i) dp = 75 dp, and its sweep is (floor(2.4i) + 90) %
		// 360 = 210 degrees, starting at 270, the top.
		int i = index - startIndex;
		p.setColor(Color.argb(255 - i * 2 - 55, 191, 248, 255));
		p.setStrokeWidth(MoMaUtil.dip2px(mContext, acrWidth));
		RectF rectF = new RectF();
		rectF.set(
				circleX
						- MoMaUtil.dip2px(mContext,
								(int) (i * 1.5) + circleRadius) / 2,
				circleY
						- MoMaUtil.dip2px(mContext,
								(int) (i * 1.5) + circleRadius) / 2,
				MoMaUtil.dip2px(mContext, (int) (i * 1.5) + circleRadius) / 2
						+ circleX, MoMaUtil.dip2px(mContext,
						(int) (i * 1.5) + circleRadius)
						/ 2 + circleY);

		canvas.drawArc(rectF, startP % 360, ((int) (i * 2.4) + cLong) % 360,
				false, p);

	}

	private void drawCSub(Canvas canvas, Paint p, int circleX, int circleY,
			int circleRadius, int startP, int cLong, int startIndex, int index) {
		// Same sizing and fading as drawC, but the sweep shrinks: it is 330 - floor(3.3i). That
		// gives 324 degrees at i = 2 and 7 degrees at i = 98, so the value never goes negative.
		int i = index - startIndex;
		p.setColor(Color.argb(255 - i * 2 - 55, 191, 248, 255));
		p.setStrokeWidth(MoMaUtil.dip2px(mContext, acrWidth));
		RectF rectF = new RectF();
		rectF.set(
				circleX
						- MoMaUtil.dip2px(mContext,
								(int) (i * 1.5) + circleRadius) / 2,
				circleY
						- MoMaUtil.dip2px(mContext,
								(int) (i * 1.5) + circleRadius) / 2,
				MoMaUtil.dip2px(mContext, (int) (i * 1.5) + circleRadius) / 2
						+ circleX, MoMaUtil.dip2px(mContext,
						(int) (i * 1.5) + circleRadius)
						/ 2 + circleY);
		canvas.drawArc(rectF, startP % 360,
				(cLong - (int) (i * 3.3)) % 360, false, p);

	}
}
