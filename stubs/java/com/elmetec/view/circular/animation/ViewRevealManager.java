// Stand-in for the circular-reveal library's ViewRevealManager (clips views to a growing or shrinking circle).
package com.elmetec.view.circular.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Makes reveal animators: while one runs, its view shows only the circle of the animated radius
 * around (centerX, centerY), through the view's outline clip; at the end the view's own outline
 * comes back.
 */
public class ViewRevealManager {

	public Animator createAnimator(final View target, final int centerX, final int centerY, float startRadius,
			float endRadius) {
		final ViewOutlineProvider ownOutline = target.getOutlineProvider();
		final boolean ownClip = target.getClipToOutline();
		final float[] radius = {startRadius};
		final ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius[0] = (Float) animation.getAnimatedValue();
				target.invalidateOutline();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				target.setOutlineProvider(new ViewOutlineProvider() {
					@Override
					public void getOutline(View view, Outline outline) {
						int r = (int) radius[0];
						outline.setOval(centerX - r, centerY - r, centerX + r, centerY + r);
					}
				});
				target.setClipToOutline(true);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				target.setOutlineProvider(ownOutline);
				target.setClipToOutline(ownClip);
			}
		});
		return animator;
	}
}
