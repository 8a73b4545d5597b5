/*
 * Builds a hidden view in init from three layers: a web page that fills it, the ad strip, and a
 * handle image at the bottom. The first viewable ad sets the page URL, swaps in a fresh strip and
 * shows the view. The handle's touch listener changes the height and calls finishSlide, whose open
 * or close thread drives DoorCurtainHandler to reveal or hide the page. Ads that arrive while the
 * page is open are refused.
 */
package com.brarelix.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.jumpview.JumpWebView;
import com.brarelix.sdk.base.session.AppInfo;
import com.brarelix.sdk.base.viewtool.FtViewHelper;

/**
 * The door curtain: an ad strip at the top of a FrameLayout with a handle below it. Dragging the
 * handle down opens it to the parent's height and shows the ad's page (viewUrl3); dragging it up
 * closes it again.
 */
public final class FtadDoorCurtainView extends FtadView {

	private static final String[] canReceiveTypes = { "8.2", "8.3" };

	Bitmap showBitmap; // 打开图标
	Bitmap closeBitmap; // 关闭图标
	ImageView curtainImage;
	int minHeight; // 关闭时的高度: 广告条加图片

	View contentView; // 关闭时显示的广告条
	JumpWebView fullScreenView; // 打开时显示的广告页

	int screenHeight;
	float downY;
	float lastY;
	int position; // 0: 在顶部,向下拉开
	/**
	 * Initialised only after init has run, because field initialisers follow the superclass
	 * constructor; init does not use it.
	 */
	Handler handler = new DoorCurtainHandler(this);
	private String adUrl;

	public FtadDoorCurtainView(Context context) {
		super(context);
	}

	@Override
	protected final void init(Context context, AttributeSet attrs) {
		// Hidden until showAdContent shows the first ad.
		setVisibility(GONE);
		fullScreenView = new JumpWebView(getContext());
		fullScreenView.setVisibility(View.GONE);
		// Added first, so the page lies beneath the strip and the handle.
		addView(fullScreenView, FtViewHelper.fflayout);
		contentView = new AdContentView(getContext());
		// A placeholder strip without an ad; showAdContent removes it and puts the real strip at
		// index 1.
		addView(contentView);

		showBitmap = BitmapLoader.loadFromAssets(null, getContext(), "ftad", "ftad_window_show.png");
		closeBitmap = BitmapLoader.loadFromAssets(null, getContext(), "ftad", "ftad_window_close.png");
		curtainImage = new ImageView(getContext());
		curtainImage.setImageBitmap(showBitmap);
		// The handle is sized to the open icon, and the close icon swapped in later keeps this
		// size.
		LayoutParams imageparams = new LayoutParams(showBitmap.getWidth(), showBitmap.getHeight());
		imageparams.addRule(ALIGN_PARENT_BOTTOM);
		imageparams.addRule(CENTER_HORIZONTAL);
		addView(curtainImage, imageparams);
		// The closed height is the icon margin plus the handle; addToFrame uses it as the starting
		// height.
		minHeight = AppInfo.getIconMargin(context) + showBitmap.getHeight();

		curtainImage.setOnTouchListener(new DoorCurtainTouchListener(this));
	}

	/**
	 * Adds the closed curtain at the top of the parent.
	 */
	public final void addToFrame(FrameLayout parent) {
		if (parent == null) {
			return;
		}
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				minHeight, Gravity.TOP));
	}

	/**
	 * Both directions start from the current height; closing only runs while the page shows.
	 */
	final void startSlide(boolean open) {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
		// With no layout params yet, there is nothing to animate.
		if (param == null) {
			return;
		}
		if (open) {
			// The page is loaded again each time an open starts, using the current adUrl.
			fullScreenView.loadUrl(adUrl);
			new DoorCurtainOpenThread(this, param.height).start();
		} else if (fullScreenView.getVisibility() == View.VISIBLE) {
			new DoorCurtainCloseThread(this, param.height).start();
		}
	}

	final void finishSlide() {
		// With position 0, a drag that ends below its start opens and one that ends above closes;
		// a tap without movement does nothing. Example: down at 100 and last at 180 gives
		// startSlide(true).
		if (lastY > downY) {
			startSlide(position == 0);
		} else if (lastY < downY) {
			startSlide(position != 0);
		}
	}

	@Override
	protected final void showAdContent() {
		if (pendingAd != null) {
			adUrl = pendingAd.getViewUrl3();
			// showContent sets plain LayoutParams, so a new strip is filled before it is added.
			AdContentView content = new AdContentView(getContext());
			content.setAdView(this);
			content.showContent(pendingAd, AdItem.isClickable(pendingAd));
			// Wrapping the strip's own params keeps its size while the rules are added.
			LayoutParams lp = new LayoutParams(content.getLayoutParams());
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(CENTER_HORIZONTAL);
			removeView(contentView);
			contentView = content;
			// Index 1 keeps the strip above the page at index 0 and below the handle.
			addView(content, 1, lp);
			if (adListener != null) {
				adListener.onShowAdSuccess(getAdIdentify());
			}
			// The view is shown only after a good ad. A pass with no pending ad leaves the
			// visibility as it was.
			setVisibility(View.VISIBLE);
		}
		// Cleared on every pass so the next ad can be taken.
		pendingAd = null;
	}

	@Override
	public final boolean canReceiveAd() {
		// No new ad is taken while the page is open.
		return isViewShow() && fullScreenView.getVisibility() != View.VISIBLE;
	}

	@Override
	public final void receiveAdContent(Object data) {
		// A null hand-out, or a second ad while one is pending, is ignored. An ad that arrives
		// while the page is open is refused as busy.
		if (data instanceof AdItem && pendingAd == null) {
			takeAd((AdItem) data, fullScreenView.getVisibility() == View.VISIBLE);
		}
	}

	@Override
	public final String[] getCanReceiveAdType() {
		return canReceiveTypes;
	}
}
