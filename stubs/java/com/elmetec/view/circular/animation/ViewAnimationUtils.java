// Stand-in for the circular-reveal library's ViewAnimationUtils (circular reveal animations).
package com.elmetec.view.circular.animation;

import android.animation.Animator;
import android.view.View;

public class ViewAnimationUtils {

	private static final ViewRevealManager DEFAULT_MANAGER = new ViewRevealManager();

	/**
	 * An animator that shows the view inside a circle around (centerX, centerY) whose radius goes
	 * from startRadius to endRadius, through the parent's manager when the parent is a
	 * RevealViewGroup.
	 */
	public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius,
			float endRadius) {
		ViewRevealManager manager = view.getParent() instanceof RevealViewGroup
				? ((RevealViewGroup) view.getParent()).getViewRevealManager() : DEFAULT_MANAGER;
		return manager.createAnimator(view, centerX, centerY, startRadius, endRadius);
	}
}
