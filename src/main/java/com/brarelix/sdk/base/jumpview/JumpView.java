package com.brarelix.sdk.base.jumpview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view an ad jumps to. Its host builds it with initView once its setters have run, calls
 * onShow when it is shown and onRelease when it is gone; the view asks to be closed through
 * jumpViewListener.onJumpViewDismiss.
 */
public abstract class JumpView extends FrameLayout {

	public JumpViewListener jumpViewListener;

	public JumpView(Context context) {
		super(context);
	}

	protected abstract void initView(Context context, AttributeSet attrs);

	protected void onShow() {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewShow(this);
		}
	}

	protected void onRelease() {
	}

	protected boolean isAllowBack() {
		return true;
	}

	public void refresh() {
	}
}
