/*
 * Builds one ad's content inside a frame: a banner for view types 3 and 8.3, or a logo, icon and
 * two text lines over a banner or gradient background for types 2 and 8.2. showContent fills the
 * frame and records in view which child the click animation should run on. AdClickListener then
 * reads animation, adData, adView and view, and onAnimationEnd completes the click once the stored
 * animation finishes. Jump view events reaching this class are passed on to the listener set with
 * setJumpViewListener.
 */
package com.brarelix.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelix.sdk.ad.action.AdClickHandler;
import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.image.AdImageHelper;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.jumpview.JumpViewListener;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.session.AppInfo;
import com.brarelix.sdk.base.tool.CommonUtils;

/**
 * 广告主体内容
 * 
 * @ClassName: AdContentView
 * @Description:广告内容, 他分为多种模式显示. 只显示title和描述是2, 显示banner是3.
 */
public final class AdContentView extends FrameLayout implements
		Animation.AnimationListener, JumpViewListener {
	/**
	 * TAG.
	 */
	private static final String TAG = AdContentView.class.getSimpleName();
	/**
	 * 动画执行者.
	 */
	Animation animation;
	/**
	 * 广告对象.
	 */
	AdItem adData;
	/**
	 * 广告View.
	 */
	FtadView adView;
	/**
	 * 广告跳转监听者.
	 */
	private JumpViewListener jumpViewListener;

	public AdContentView(final Context context) {
		super(context);
	}
	/**
	 * The view the click animation runs on. Null means the whole container animates. showContent
	 * resets it with the old children, so an unsupported type animates the container.
	 */
	View view;
	/**
	 * 
	 * @Title: showContent
	 * @Description: 显示广告 去掉旧的View,换新的提示词.可以选择是否要添加点击事件.
	 * @param @param data 广告实体
	 * @param @param hasAdClickListener true: 添加, false,无事件.
	 */
	final void showContent(final AdItem data, final boolean hasAdClickListener) {
		// A null item leaves the current children, click listener and data untouched.
		if (data == null) {
			return;
		}
		// Old children are removed and view is reset, so no animation target is left over from a
		// previous ad. setOnClickListener is called only when the flag is true, so a false call
		// keeps any listener an earlier call installed.
		this.removeAllViews();
		view = null;
		long start = System.currentTimeMillis();
		adData = data;
		if (hasAdClickListener) {
			setOnClickListener(new AdClickListener(this));
		}
		String type = data.getViewType();
		if (type != null) {
			Bitmap bitmap = null;
			ImageView iconImage = null;
			Bitmap bannerBitmap = null;
			// 3,8.3类型,自带logo
			if (type.equals("3") || type.equals("8.3")) {
				// Without a banner bitmap nothing is added and view stays null, so a click
				// animates the whole container. The banner is stretched to the screen's smaller
				// side by the icon margin, the size the frame itself gets at the end.
				if (adData != null && adData.getBannerBitmap() != null) {
					bannerBitmap = Bitmap.createScaledBitmap(
							adData.getBannerBitmap(),
							AppInfo.getScreenMinSize(getContext()),
							AppInfo.getIconMargin(getContext()), false);
					if (bannerBitmap != null) {
						ImageView bannerImage = new ImageView(getContext());
						bannerImage.setImageBitmap(bannerBitmap);
						addView(bannerImage);
						//自带广告标签
						ImageView imageView = AdImageHelper
								.createLogoView(getContext());
						if (imageView != null) {
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
											| Gravity.RIGHT);
							addView(imageView, lp);
						}
						// Clicks animate only the banner image, not the logo over it.
						view = bannerImage;
					}
				}
			} else if (type.equals("2") || type.equals("8.2")) { // 只显示文字
				if (adData != null) {
					// 说明是logo view
					ImageView imageView = AdImageHelper
							.createLogoView(getContext());
					if (imageView != null) {
						LayoutParams lp = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
										| Gravity.RIGHT);
						addView(imageView, lp);
					}
					// linearLayout keeps the default horizontal orientation, which puts the icon
					// beside the vertical text column.
					LinearLayout linearLayout = new LinearLayout(getContext());
					
					LinearLayout textLayout = new LinearLayout(getContext());
					textLayout.setOrientation(LinearLayout.VERTICAL);

					/*
					 * 先根据不同的类型来填充View
					 */
					String titleText;
					String descText;
					String colorText;
					titleText = adData.getViewParam1();
					descText = adData.getViewParam2();
					colorText = adData.getViewParam3();

					if (adData.getIconBitmap() != null) {
						// The icon is squared to 90% of the icon margin, so a margin of 100 px
						// gives a 90 by 90 bitmap.
						bitmap = Bitmap.createScaledBitmap(
								adData.getIconBitmap(),
								(int) (AppInfo.getIconMargin(getContext()) * 0.9),
								(int) (AppInfo.getIconMargin(getContext()) * 0.9),
								false);
					}

					// In this layout the banner is not added as a child; it becomes the frame
					// background in place of the gradient.
					if (adData.getBannerBitmap() != null) {
						bannerBitmap = Bitmap.createScaledBitmap(
								adData.getBannerBitmap(),
								AppInfo.getScreenMinSize(getContext()),
								AppInfo.getIconMargin(getContext()), false);
					}
					iconImage = new ImageView(getContext());
					TextView titleTextView = new TextView(getContext());
					TextView descTextView = new TextView(getContext());

					int padding = CommonUtils.dp(5);
					titleTextView.setPadding(padding, padding, padding, padding);
					titleTextView.setGravity(Gravity.LEFT);
					// Two fixed lines keep the title block the same height whatever the length of
					// the text.
					titleTextView.setLines(2);
					titleTextView.setTextSize(14);
					
					descTextView.setTextSize(10);
					descTextView.setPadding(padding, padding, padding, padding);
					descTextView.setGravity(Gravity.LEFT);
					// 是否有bitmap
					if (bitmap != null) {
						iconImage.setImageBitmap(bitmap);
					}
					titleTextView.setText(titleText);
					// An empty description leaves its TextView blank, but the view is still added
					// to the layout.
					if (!TextUtils.isEmpty(descText)) {
						descTextView.setText(descText);
					}
					// viewParam3 is used as a colour string. Text Color.parseColor cannot parse
					// leaves the default colours.
					if (!TextUtils.isEmpty(colorText)) {
						try {
							int color = Color.parseColor(colorText);
							titleTextView.setTextColor(color);
							descTextView.setTextColor(color);
						} catch (IllegalArgumentException e) {
							Logger.error(TAG, e);
						}
					}

					if (bannerBitmap == null) {
						// Without a banner the background is a top-to-bottom gradient that
						// AdImageHelper derives from the fixed colour 0x8800ffff.
						int[] colors = AdImageHelper
								.blendWithGradient(0x8800ffff);
						setBackgroundDrawable(new GradientDrawable(
								GradientDrawable.Orientation.TOP_BOTTOM, colors));
					} else {
						setBackgroundDrawable(new BitmapDrawable(bannerBitmap));
					}

					// The icon has weight 0 and the text column weight 1, so the text takes all
					// the width the icon leaves. Inside the column the title, with weight 1, takes
					// the space the description doesn't need.
					LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
							0.0f);
					linearLayout.addView(iconImage, iconLp);
					LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					textLayout.addView(titleTextView, titleLp);
					LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 0.0f);
					textLayout.addView(descTextView, descLp);
					LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
					linearLayout.addView(textLayout,
							textLp);
					addView(linearLayout);
					// With an icon bitmap only the icon animates on click; otherwise the whole
					// container does.
					view = bitmap != null?iconImage:this;
				}
			} else { // 其他没配置的类型
				// An unsupported type adds no children, so the frame stays empty but is still
				// sized below.
				Logger.error(TAG, "not supply content type");
			}

		} else {
			Logger.error(TAG, "content type is null");
		}

		long end = System.currentTimeMillis();
		// Every call with a non-null item ends by sizing the frame to the screen's smaller side by
		// the icon margin, whatever the type.
		setLayoutParams(new ViewGroup.LayoutParams(AppInfo
				.getScreenMinSize(getContext()), AppInfo
				.getIconMargin(getContext())));
		Logger.info(TAG, "AD init cost time:" + (end - start));
	}

	/**
	 * 
	 * @Title: setAdView
	 * @Description: 设置广告视图
	 * @param @param adView 广告视图
	 */
	public final void setAdView(final FtadView adView) {
		// The ad view supplies the listener and identifier used when a click is handled; while it
		// is null, no onClick callback is made.
		this.adView = adView;
	}

	/**
	 * 
	 * @Title: setJumpViewListener
	 * @Description: 设置广告内容监听器.
	 * @param @param jumpViewListener 广告内容监听器
	 */
	public final void setJumpViewListener(
			final JumpViewListener jumpViewListener) {
		// With a null listener the jump view callbacks below do nothing.
		this.jumpViewListener = jumpViewListener;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		// Only the animation stored by the latest click counts; one that a newer click has
		// replaced is ignored when it ends.
		if (animation == this.animation) {
			if (adData != null) {
				Logger.info(TAG, "onAnimationEnd");
				// This follows the same path as the no-animation branch in AdClickListener: the ad
				// listener is told only when handleClick returns true.
				if (AdClickHandler.handleClick(adView, adData, this)) {
					if (adView != null && adView.adListener != null) {
						adView.adListener.onClick(adView.getAdIdentify());
					}
				}
			}
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {

	}

	@Override
	public final void onAnimationStart(final Animation animation) {

	}

	@Override
	public final void onJumpViewDismiss(final JumpView jumpView) {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewDismiss(jumpView);
		}
	}

	@Override
	public final void onJumpViewLoadFinished(final JumpView jumpView) {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewLoadFinished(jumpView);
		}
	}

	@Override
	public final void onJumpViewLoadProgressChanged(final JumpView jumpView,
			final int progress) {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewLoadProgressChanged(jumpView, progress);
		}
	}

	@Override
	public final void onJumpViewLoadStarted(final JumpView jumpView) {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewLoadStarted(jumpView);
		}
	}

	@Override
	public final void onJumpViewShow(final JumpView jumpView) {
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewShow(jumpView);
		}
	}

}
