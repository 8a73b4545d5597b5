package com.brarelix.sdk.base.viewtool;

import android.view.ViewGroup;

public final class FtViewHelper {

	/**
	 * Fills the parent. Shared by many views, so nobody may change it.
	 */
	public static final ViewGroup.LayoutParams fflayout = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
