/*
 * The click animation choices; AdConfig.clickAnimType selects one of them.
 */
package com.brarelix.sdk.ad.data;

public enum FtadClickAnimType {
	anim_none, anim_random, anim_scale, anim_shake
}
