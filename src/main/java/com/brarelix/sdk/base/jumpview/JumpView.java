/*
 * Hosts an ad's destination view in a full-screen translucent Dialog. show replaces the caller's
 * listener with a wrapper: the view's own dismiss request closes the dialog, and the other events
 * reach the caller. The dialog's dismiss listener does the cleanup and the final report.
 * Subclasses build their content in initView and can block the back key through isAllowBack.
 */
package com.brarelix.sdk.base.jumpview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view an ad jumps to. Its host builds it with initView once its setters have run, calls
 * onShow when it is shown and onRelease when it is gone; the view asks to be closed through
 * jumpViewListener.onJumpViewDismiss.
 */
public abstract class JumpView extends FrameLayout {

	/**
	 * show reads it once; after show it holds the wrapper, not the caller's listener.
	 */
	public JumpViewListener jumpViewListener;

	/**
	 * Made by show; each call to show makes a new dialog.
	 */
	private Dialog dialog;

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

	/**
	 * Shows the view over the screen in a dialog: initView, then onShow. The view's own dismiss
	 * request, or the back key when isAllowBack, closes it; then onRelease runs and the listener
	 * set before show hears onJumpViewDismiss. Its other calls pass on to that listener.
	 */
	public final void show() {
		// The caller's listener is captured here, so a later change to jumpViewListener does not
		// affect the dismiss report.
		final JumpViewListener listener = jumpViewListener;
		jumpViewListener = new JumpViewListener() {
			public void onJumpViewDismiss(JumpView jumpView) {
				// Not passed on directly: the dismiss listener below reports it, so a back-key
				// close and the view's own close each report once.
				dialog.dismiss();
			}

			public void onJumpViewLoadFinished(JumpView jumpView) {
				if (listener != null) {
					listener.onJumpViewLoadFinished(jumpView);
				}
			}

			public void onJumpViewLoadProgressChanged(JumpView jumpView, int progress) {
				if (listener != null) {
					listener.onJumpViewLoadProgressChanged(jumpView, progress);
				}
			}

			public void onJumpViewLoadStarted(JumpView jumpView) {
				if (listener != null) {
					listener.onJumpViewLoadStarted(jumpView);
				}
			}

			public void onJumpViewShow(JumpView jumpView) {
				if (listener != null) {
					listener.onJumpViewShow(jumpView);
				}
			}
		};
		// Runs after the wrapper is in place, so any listeners initView installs call the wrapper.
		initView(getContext(), null);
		dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(this);
		// A view whose isAllowBack returns false can close only through its own dismiss request.
		dialog.setCancelable(isAllowBack());
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				onRelease();
				if (listener != null) {
					listener.onJumpViewDismiss(JumpView.this);
				}
			}
		});
		dialog.show();
		// Runs after dialog.show and goes through the wrapper, which passes onJumpViewShow to the
		// caller.
		onShow();
	}
}
