/*
 * Starts the two sea animations defined as resources on the views passed in; each call loads a
 * fresh Animation from that view's own context and starts it at once, so the view must not be
 * null.
 */
package com.evvozo.driftbottle.fragment2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvozo.driftbottle.R;

public class AnimationManager {
	
	public static void setmWhiteSeaWaveIv(View mWhiteSeaWaveIv) {
		Animation mAniSeaWave = AnimationUtils.loadAnimation(mWhiteSeaWaveIv.getContext(), R.anim.anim_sea_wave);
		mWhiteSeaWaveIv.startAnimation(mAniSeaWave);
	}

	public static void setmWhiteSeaWaveIv2(View mWhiteSeaWaveIv2) {
		Animation mAniSeaWater = AnimationUtils.loadAnimation(mWhiteSeaWaveIv2.getContext(), R.anim.anim_sea_water);
		mWhiteSeaWaveIv2.startAnimation(mAniSeaWater);
	}
}
