/*
 * Shows a side curtain ad: a handle image sits in the layout and a hidden web view holds the ad
 * page. Accepting a type 7 ad with a valid third view URL stores that URL and makes the view
 * visible. Dragging the handle sets downX, lastX and position, and finishSlide turns the drag
 * direction into startSlide. startSlide loads the URL and starts an open or close thread from the
 * current width.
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
import android.widget.RelativeLayout;

import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.device.FtDevice;
import com.brarelix.sdk.base.jumpview.JumpWebView;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.tool.CommonUtils;
import com.brarelix.sdk.base.viewtool.FtViewHelper;

/**
 * 
 * @ClassName: FtadWindowCurtainView
 * @Description:
 * 窗帘广告的广告View
 */
public final class FtadWindowCurtainView extends FtadView {

	public static final int Position_left = 0;
	/**
	 * 显示在屏幕右边,表示在屏幕上的位置.
	 */
	public static final int Position_right = 1;
	/**
	 * tag
	 */
	private static final String TAG = FtadWindowCurtainView.class
			.getSimpleName();
	/**
	 * getCanReceiveAdType offers only view type 7 to this view.
	 */
	private static final String[] canReceiveTypes = { "7" };

	Bitmap showBitmap; // 打开图标
	Bitmap closeBitmap; // 关闭图标
	ImageView curtainImage; // 直接放在布局中, 不需要执行动画
	int minWidth; // 这个是图片的宽度,点击时只需要加宽,不需要动高度

	JumpWebView contentView; // 广告显示视图

	int screenWidth; // 屏幕宽度
	float downX;
	float lastX;
	int position;
	Handler handler = new CurtainHandler(this);
	private String adUrl;

	public FtadWindowCurtainView(Context context) {
		super(context);
	}

	public FtadWindowCurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FtadWindowCurtainView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view starts hidden with a hidden web view, and becomes visible only once showAdContent
	 * accepts an ad.
	 */
	@Override
	protected final void init(Context context, AttributeSet attrs) {
		
		// 初始化屏幕宽度
		screenWidth = FtDevice.getScreenWidth(context);
		
		setVisibility(GONE);
		setPadding(0, 0, 0, 0);
		// 初始化webview
		contentView = new JumpWebView(getContext());
		contentView.setVisibility(View.GONE);
		addView(contentView, FtViewHelper.fflayout);

		// 初始化两张图片
		showBitmap = BitmapLoader.loadFromAssets(null, getContext(), "ftad",
				"ftad_window_show.png");
		closeBitmap = BitmapLoader.loadFromAssets(null, getContext(), "ftad",
				"ftad_window_close.png");

		curtainImage = new ImageView(getContext());
		curtainImage.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
				showBitmap.getWidth(), showBitmap.getHeight());
		imageparams.setMargins(0, 0, 0, 0);
		imageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageparams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(curtainImage, imageparams);

		curtainImage.setOnTouchListener(new CurtainTouchListener(this));
	}

	public final void addToFrame(FrameLayout parent) {
		if (parent == null) {
			return;
		}
		// Any position other than left or right keeps the view out of the parent. Otherwise
		// position is set to right, so the frame docks on the right.
		if (position != FtadWindowCurtainView.Position_left
				&& position != FtadWindowCurtainView.Position_right) {
			return;
		}
		position = Position_right;
		// The frame is as wide as the handle bitmap and half the screen tall, for example 960 px
		// on a 1920 px screen.
		FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams(
				showBitmap.getWidth(), FtDevice.getScreenHeight(getContext()) >> 1);
		flayout.setMargins(0, 0, 0, 0);
		// 靠左显示
		if (position == Position_left) {
			flayout.gravity = Gravity.LEFT;
			curtainImage.setImageBitmap(showBitmap);
		} else if (position == Position_right) {
			// 靠右显示
			flayout.gravity = Gravity.RIGHT;
			curtainImage.setImageBitmap(showBitmap);
		}
		minWidth = curtainImage.getLayoutParams().width;
		Logger.info(TAG, "minWidth:" + minWidth);
		parent.addView(this, flayout);
	}

	/**
	 * Opening always reloads adUrl and starts from the current width; closing does so only while
	 * the web view is visible. Without layout params neither happens.
	 */
	final void startSlide(boolean open) {
		if (open) { // 打开帘子
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
			if (param != null) {
				contentView.loadUrl(adUrl);
				new CurtainOpenThread(this, param.width).start();
			}
		} else { // 关闭帘子
			if (contentView.getVisibility() == View.VISIBLE) {
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
				if (param != null) {
					contentView.loadUrl(adUrl);
					new CurtainCloseThread(this, param.width).start();
				}
			}
		}
	}

	// 根据滑动方向和位置打开或关闭帘子
	final void finishSlide() {
		// When lastX equals downX, as after a tap, nothing opens or closes. On the right a
		// leftward drag opens and a rightward drag closes, the reverse of the left.
		if (lastX > downX) {
			if (position == Position_left) {
				startSlide(true);
			} else if (position == Position_right) {
				startSlide(false);
			}
		} else if (lastX < downX) {
			if (position == Position_left) {
				startSlide(false);
			} else if (position == Position_right) {
				startSlide(true);
			}
		}
	}

	
	// 展示广告
	@Override
	protected final void showAdContent() {
		Logger.info(TAG, "receiveAdContent");
		// Only an ad with a valid third view URL is shown. pendingAd is cleared in every case, so
		// receiveAdContent can take the next ad.
		if (pendingAd != null
				&& CommonUtils.isValidUrl(pendingAd.getViewUrl3())) {
			adUrl = pendingAd.getViewUrl3();
			if (adListener != null) {
				adListener.onShowAdSuccess(getAdIdentify());
			}
			setVisibility(View.VISIBLE);
		}
		pendingAd = null;
	}
	
	@Override
	public final boolean canReceiveAd() {
		// New ads are accepted only while the view is shown and the web view is not open.
		return contentView != null && isViewShow() && contentView.getVisibility()!=View.VISIBLE;
	}

	@Override
	public final void receiveAdContent(Object data) {
		// Data that is not an AdItem is ignored, and an ad arriving while another is pending is
		// dropped rather than queued.
		if (data instanceof AdItem) {
			if (pendingAd == null) {
				takeAd((AdItem) data, contentView.getVisibility()==View.VISIBLE);
			}
		}
	}

	@Override
	public final String[] getCanReceiveAdType() {
		return canReceiveTypes;
	}
}
