/*
 * Builds the shake and scale animations used for clicks.
 */
package com.brarelix.sdk.base.anim;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Click animations; a new one on each call.
 */
public final class FtAnim {

	public static final Animation getShakeAnim() {
		// Moves up to 10 px to the right; CycleInterpolator(3) turns this into three
		// back-and-forth swings within 300 ms.
		Animation anim = new TranslateAnimation(0, 10, 0, 0);
		anim.setInterpolator(new CycleInterpolator(3));
		anim.setDuration(300);
		return anim;
	}

	public static final Animation getScaleAnim() {
		// Shrinks to 90% about the centre in 150 ms, then REVERSE with one repeat grows it back:
		// 300 ms in all.
		Animation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(150);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(1);
		return anim;
	}
}
