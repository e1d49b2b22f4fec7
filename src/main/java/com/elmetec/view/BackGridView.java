/*
 * Draws one wide background image behind each row of a four-column grid. For every fourth visible
 * child, which is the first item of a row, the image spans the full grid width. Its top is the
 * child's top, raised by a fifth of the image's intrinsic height, plus the height of the child's
 * iv_head view, with a small extra offset that differs for the first row. Rows whose computed
 * position lies below the grid's bottom are skipped.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.evvozo.driftbottle.R;
import com.elmetec.manager.MoMaUtil;

public class BackGridView extends GridView{

	Rect mMyDrawRect = new Rect();//绘制自定义图片的区域
	Drawable mInterlayer; // 自定义大图，用做背景
	int vs;
	
	public BackGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInterlayer = getResources().getDrawable(R.drawable.giftitembg);
		vs = MoMaUtil.dip2px(getContext(), 50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//当前显示的item数量
		final int count = getChildCount();
		//每行第一个item处绘制背景图
		for (int num = 0; num < count; num += 4) {
			View v = getChildAt(num);
			if (v != null) {
				int gridview_height = getHeight();// GridView的高度
				int interlayerHeight = mInterlayer.getIntrinsicHeight();
				int topHeight = v.getHeight();// Item区域的高度
				int b = v.findViewById(R.id.iv_head).getHeight();
				mMyDrawRect.left = 0;
				mMyDrawRect.right = getWidth();
				int initPos = v.getTop() - interlayerHeight/5 + interlayerHeight/700;
				if (initPos <= gridview_height) {
					// 只在GridView范围内绘制
					if (num == 0) {
						mMyDrawRect.top = initPos + b + 3;
					} else {
						mMyDrawRect.top = initPos + b - 2;
					}
					// 背景图的底部 = 背景图的顶部 + 背景图的高度
					mMyDrawRect.bottom = mMyDrawRect.top + interlayerHeight;
					// 为Drawable指定了显示区域
					mInterlayer.setBounds(mMyDrawRect);
					// 将Drawable的内容呈现在画布上
					mInterlayer.draw(canvas);
				}
				int totalHeight = vs + topHeight + initPos;
			}
		}
		// Painting before super.onDraw keeps the images under the item views, which are drawn
		// afterwards.
		super.onDraw(canvas);
	}
}
