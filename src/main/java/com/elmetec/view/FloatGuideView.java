/*
 * Full-size overlay that paints translucent black over everything except the rectangles of up to
 * two target views. It recomputes their window positions on every draw, so they must already be
 * laid out for the holes to line up.
 */
package com.elmetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A first-use guide mask: darkens the whole window except the views it points out, which show
 * through. Added over the decor view; callers remove it on click.
 */
public class FloatGuideView extends View {

	private final View[] targets;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public FloatGuideView(View target, Context context) {
		this(target, null, context);
	}

	/** Either view may be null. */
	public FloatGuideView(View first, View second, Context context) {
		super(context);
		targets = new View[] { first, second };
		// Translucent black, so the screen stays faintly visible under the mask.
		paint.setColor(0xB3000000);
		// Clickable, so touches stop here and do not reach the views underneath.
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] own = new int[2];
		getLocationInWindow(own);
		path.reset();
		// Under even-odd filling, each target rectangle inside the full rectangle is covered twice
		// and left unpainted. Where two targets overlap, the area is covered three times and is
		// darkened again.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		int[] at = new int[2];
		for (View v : targets) {
			if (v != null) {
				v.getLocationInWindow(at);
				// Window coordinates are made relative to this view, so an overlay that does not
				// start at the window origin still lines up.
				float left = at[0] - own[0], top = at[1] - own[1];
				path.addRect(left, top, left + v.getWidth(), top + v.getHeight(), Path.Direction.CW);
			}
		}
		canvas.drawPath(path, paint);
	}
}
