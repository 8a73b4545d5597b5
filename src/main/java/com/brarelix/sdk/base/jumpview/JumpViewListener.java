package com.brarelix.sdk.base.jumpview;

public interface JumpViewListener {

	void onJumpViewDismiss(JumpView jumpView);

	void onJumpViewLoadFinished(JumpView jumpView);

	void onJumpViewLoadProgressChanged(JumpView jumpView, int progress);

	void onJumpViewLoadStarted(JumpView jumpView);

	void onJumpViewShow(JumpView jumpView);
}
