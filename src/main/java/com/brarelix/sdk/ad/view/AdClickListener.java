/*
 * Handles a tap on an AdContentView by either starting a click animation or, when none is
 * configured, running the ad click at once. When an animation runs, the container is its listener,
 * so its onAnimationEnd finishes the click after the animation rather than at the tap.
 */
package com.brarelix.sdk.ad.view;

import android.view.View;
import android.view.animation.Animation;

import com.brarelix.sdk.ad.AdConfig;
import com.brarelix.sdk.ad.action.AdClickHandler;
import com.brarelix.sdk.ad.data.FtadClickAnimType;
import com.brarelix.sdk.base.anim.FtAnim;

import java.util.Random;

/**
 * 
 * @ClassName: AdClickListener
 * @Description: 广告点击监听器
 */
final class AdClickListener implements View.OnClickListener {

	/**
	 * 广告View.
	 */
	private AdContentView container;

	/**
	 * 构造AdClickListener.
	 * 
	 * @param container
	 *            广告View
	 */
	AdClickListener(final AdContentView container) {
		this.container = container;
	}

	@Override
	public final void onClick(final View v) {
		Animation anim = null;
		// AdConfig.clickAnimType picks the animation, and anim_random chooses shake or scale with
		// equal odds. anim_none or any other value leaves anim null.
		if (AdConfig.clickAnimType != FtadClickAnimType.anim_none) {
			if (AdConfig.clickAnimType == FtadClickAnimType.anim_random) {
				Random rand = new Random();
				int r = Math.abs(rand.nextInt()) % 2;
				if (r == 0) {
					anim = FtAnim.getShakeAnim();
				} else if (r == 1) {
					anim = FtAnim.getScaleAnim();
				}
			} else if (AdConfig.clickAnimType == FtadClickAnimType.anim_scale) {
				anim = FtAnim.getScaleAnim();
			} else if (AdConfig.clickAnimType == FtadClickAnimType.anim_shake) {
				anim = FtAnim.getShakeAnim();
			}
		}
		// Storing the animation on the container lets onAnimationEnd check that the finished
		// animation is the current one before it handles the click.
		container.animation = anim;
		if (container.animation != null) {
			container.animation.setAnimationListener(container);
			if (container.view != null) {
				container.view.startAnimation(container.animation);
			} else {
				container.startAnimation(container.animation);
			}
		} else {
			// Without an animation the click is handled here, and the ad listener hears of it only
			// when handleClick returns true.
			if (AdClickHandler.handleClick(container.adView, container.adData,
					container)) {
				if (container.adView != null && container.adView.adListener != null) {
					container.adView.adListener.onClick(container.adView.getAdIdentify());
				}
			}
		}
	}
}
