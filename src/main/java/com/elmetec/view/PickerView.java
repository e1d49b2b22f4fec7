/*
 * Draws five rows of a string list centred on a selected index and offset by moveLen pixels. Rows
 * are a third of the view's height apart, and each row shrinks and fades with its distance from
 * the middle. Indices wrap modulo the list size in both directions. setSelected resets the offset,
 * and doMove replaces it rather than adding to it.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A rolling column of strings: the selected one in the middle, its neighbours above and below,
 * smaller and fainter. doMove rolls it by a distance in pixels, wrapping round the list.
 */
public class PickerView extends View {

	private List<String> data = new ArrayList<String>();
	private int selected;
	/** distance rolled from the selected item, in pixels; positive rolls down */
	private int moveLen;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		this.data = data;
		invalidate();
	}

	public void setSelected(int selected) {
		this.selected = selected;
		moveLen = 0;
		invalidate();
	}

	public void doMove(int moveLen) {
		this.moveLen = moveLen;
		invalidate();
	}

	private float itemSpace() {
		// The spacing is at least 1, so a view not yet laid out (height 0) doesn't divide by zero.
		return Math.max(1, getHeight() / 3f);
	}

	private int centerIndex() {
		int n = data.size();
		// Rounds the distance rolled to whole rows. For example, with height 300 the spacing is
		// 100; moveLen 160 gives steps 2, so selected 5 in 10 items centres item 3. The double
		// modulo keeps negative results in 0..n-1.
		int steps = (int) Math.floor(moveLen / itemSpace() + 0.5f);
		return ((selected - steps) % n + n) % n;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = data.size();
		if (n == 0) {
			return;
		}
		float space = itemSpace();
		int steps = (int) Math.floor(moveLen / space + 0.5f);
		// The offset is what remains after the whole rows, between -space/2 and space/2, so the
		// rows glide between steps instead of jumping.
		float offset = moveLen - steps * space;
		int center = centerIndex();
		for (int k = -2; k <= 2; k++) {
			float y = getHeight() / 2f + k * space + offset;
			// scale is 1 in the middle and falls linearly to 0 at half the height plus one row
			// away. It sets text size from 40% to 80% of a row and alpha from 80 to 255.
			float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f + space));
			paint.setTextSize(space * (0.4f + 0.4f * scale));
			paint.setAlpha((int) (80 + 175 * scale));
			String text = data.get(((center + k) % n + n) % n);
			// Subtracting half of descent plus ascent centres the glyphs on y instead of sitting
			// them on the baseline.
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
