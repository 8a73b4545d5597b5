package com.brarelix.sdk.base.sys;

import android.content.Context;
import android.os.Bundle;

import com.brarelix.sdk.base.jumpview.JumpView;

/**
 * Builds a JumpView from the values in a bundle.
 */
public abstract class JumpViewFactory {

	public abstract JumpView create(Context context, Bundle viewParams);
}
