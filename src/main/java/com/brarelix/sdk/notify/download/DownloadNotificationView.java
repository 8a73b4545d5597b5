/*
 * Shows a full-screen prompt offering one app for download. It has a header with icon, title, type
 * and size, a scrolling description with a banner image, and a bar with download and cancel
 * buttons. Sizes are computed from the screen width against a 640-pixel base, and the header and
 * footer backgrounds are scaled and kept in a memory cache that onRelease clears. Setters fill
 * plain fields, and initView and refresh copy them into widgets. The listeners and IconLoadThread
 * in this package read the package-private fields directly, and onShow, the download button and
 * the cancel button report stats 1, 2 and 6 through reportStat.
 */
package com.brarelix.sdk.notify.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.bitmap.BitmapMemoryCache;
import com.brarelix.sdk.base.bitmap.FtBitmapHelper;
import com.brarelix.sdk.base.device.FtDevice;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.base.tool.CommonUtils;
import com.brarelix.sdk.base.viewtool.FtViewHelper;
import com.brarelix.sdk.notify.report.StatReporter;

public final class DownloadNotificationView extends JumpView {

	public static final String ASSET_BOTTOM_BITMAP_NAME = "push_bottom.jpg";

	public static final String ASSET_TITLE_BITMAP_NAME = "push_title.jpg";

	/**
	 * Asset folder name; together with the two file names it forms the cache keys used in initView
	 * and onRelease.
	 */
	public static final String OUTPUT_PKG_NAME = "ftnotify";

	/**
	 * Banner image; when it is still null at the end of initView, IconLoadThread fills it from the
	 * disk cache on a background thread.
	 */
	Bitmap downBitmap;

	ImageView bannerView;

	private Bitmap icon;

	private ImageView iconView;

	private Bitmap bottomBackground;

	private Bitmap titleBackground;

	private String content;

	/**
	 * Read by DownloadClickListener to pass to DownloadService and to cancel the system
	 * notification.
	 */
	int notificationId;

	private TextView contentView;

	private String size;

	private TextView sizeView;

	private String type;

	private TextView typeView;

	String title;

	private TextView titleView;

	String pkgName;

	String downloadUrl;

	/**
	 * Paired with every stat code in reportStat, and also handed to DownloadService under
	 * downloadclickstat.
	 */
	String clickStatUrl;

	/**
	 * Disk cache key read by IconLoadThread when no banner bitmap was supplied.
	 */
	String bitmapUrl;

	/**
	 * Id given to the button bar built in initView.
	 */
	private int bottomLayoutId = 192;

	public DownloadNotificationView(Context context) {
		super(context);
	}

	// 根据传入参数构造View组件
	@Override
	protected final void initView(Context context, AttributeSet attrs) {
		// 设置View的底色，一定记得加
		int backgroundColor = 0xFFEEF1EF;
		this.setBackgroundColor(backgroundColor);
		int screenWidth = FtDevice.getScreenWidth(context);

		// 读取底层图片
		bottomBackground = FtBitmapHelper.readBitmapFromAssets(getContext(), OUTPUT_PKG_NAME,
				ASSET_BOTTOM_BITMAP_NAME);
		titleBackground = FtBitmapHelper.readBitmapFromAssets(getContext(), OUTPUT_PKG_NAME, ASSET_TITLE_BITMAP_NAME);

		// 如果比例不对还需要弄一下，这里是以640屏比例为准的
		if (640 != screenWidth) {
			// scaleBitmap multiplies both sides by screenWidth/640 and caches the result under
			// this key; a 640x100 asset on a 480-wide screen becomes 480x75.
			bottomBackground = scaleBitmap(bottomBackground, screenWidth, 640, "ftnotify/push_bottom.jpg");
			titleBackground = scaleBitmap(titleBackground, screenWidth, 640, "ftnotify/push_title.jpg");
		}

		// scaleBitmap returns null for a null source, so this guard also covers a missing asset;
		// the same key and the current screen width go to BitmapLoader.
		if (bottomBackground != null) {
			bottomBackground = BitmapLoader.loadScaledBitmap("ftnotify/push_bottom.jpg", bottomBackground,
					FtDevice.getScreenWidth(context));
		}

		if (titleBackground != null) {
			titleBackground = BitmapLoader.loadScaledBitmap("ftnotify/push_title.jpg", titleBackground,
					FtDevice.getScreenWidth(context));
		}
		// All sizes use the same 640 base with integer division; on a 480-wide screen itemFontSize
		// is 15, bottomButtonTextSize is 18 (from 18.75) and padding is 12.
		int itemFontSize = screenWidth * 20 / 640;
		int bottomButtonTextSize = screenWidth * 25 / 640;

		int padding = screenWidth * 16 / 640;

		// 最上面的一层LinearLayout 用来排列子View
		LinearLayout sv0 = new LinearLayout(context);
		sv0.setBackgroundDrawable(null);
		sv0.setOrientation(LinearLayout.VERTICAL);
		addView(sv0, FtViewHelper.fflayout);

		// 开始设置底下两个按钮组件
		LinearLayout buttongs = new LinearLayout(context);
		buttongs.setPadding(0, padding / 2, 0, padding / 2);
		BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bottomBackground);
		buttongs.setBackgroundDrawable(bmpDrawable);
		buttongs.setGravity(Gravity.CENTER_VERTICAL);
		buttongs.setId(bottomLayoutId);

		// 下载安装组件的位置
		Button sv = new Button(context);
		// SRC_ATOP draws this colour over the button's default background; both buttons use the
		// same filter.
		sv.getBackground().setColorFilter(0xFFD8E0D6, PorterDuff.Mode.SRC_ATOP);
		sv.setText("下载安装");
		sv.setTextSize(bottomButtonTextSize);
		sv.setTextColor(0xFF000000);
		// The listener holds this view and reads its fields only when the button is clicked.
		sv.setOnClickListener(new DownloadClickListener(this));

		// Weight 1 on both buttons lets them split the bar's spare width, and the mirrored margins
		// keep the pair symmetric: at width 480 that is 18 at the outer edges and 4+4 between the
		// buttons.
		LinearLayout.LayoutParams sublp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);

		sublp.setMargins(bottomButtonTextSize, 0, bottomButtonTextSize / 4, 0);
		buttongs.addView(sv, sublp);

		// 取消下载组件的位置
		sv = new Button(context);
		sv.getBackground().setColorFilter(0xFFD8E0D6, PorterDuff.Mode.SRC_ATOP);
		sv.setText("取消");
		sv.setTextSize(bottomButtonTextSize);
		sv.setTextColor(0xFF000000);
		sv.setOnClickListener(new CancelClickListener(this));
		sublp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		sublp.setMargins(bottomButtonTextSize / 4, 0, bottomButtonTextSize, 0);
		buttongs.addView(sv, sublp);
		// END 设置底下两个按钮组件

		// 设置上方的插图区域左侧的图标，可以根据实际情况来调IMAGEVIEW的大小，目前使用高度为最基础底和上面主图的高度差
		RelativeLayout topLayout = new RelativeLayout(context);
		bmpDrawable = new BitmapDrawable(getResources(), titleBackground);
		topLayout.setBackgroundDrawable(bmpDrawable);
		topLayout.setPadding(0, 0, 0, 5);
		// Vertical spacing for the header text. On a 480 screen it is (480*3/20 - 15 - 12)/6 = (72
		// - 27)/6 = 7 after integer division.
		int padding_man = (FtDevice.getScreenWidth(context) * 3 / 20 - itemFontSize - padding) / 6;

		// 左侧的图标，需要根据实际情况修改长宽数值。
		iconView = new ImageView(context);
		// Ids 0x6f, 0x70 and 0x71 anchor the RelativeLayout rules below, so changing one means
		// changing the matching RIGHT_OF or BELOW rule too.
		iconView.setId(0x6f);
		iconView.setImageBitmap(icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(bottomButtonTextSize / 2, 0, bottomButtonTextSize / 2, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(iconView, lp);

		// 右侧区域上方的标题组件的位置，可以暂时不管
		titleView = new TextView(context);
		titleView.setId(0x70);
		titleView.setText(title);
		titleView.setTextSize(itemFontSize);
		titleView.setTextColor(0xffffffff);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.RIGHT_OF, 0x6f);
		lp.topMargin = padding_man;
		lp.bottomMargin = padding_man / 2;

		topLayout.addView(titleView, lp);
		// END 右侧区域上方的标题组件的位置，可以暂时不管

		// 以下这两项，都可以暂时不管
		typeView = new TextView(context);
		typeView.setId(0x71);
		typeView.setText("类型：" + type);
		// Type and size text use padding as their text size, which is 12 on a 480-wide screen and
		// smaller than the title.
		typeView.setTextSize(padding);
		typeView.setTextColor(0xffffffff);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = padding_man;
		lp.topMargin = padding_man / 2;
		lp.addRule(RelativeLayout.BELOW, 0x70);
		lp.addRule(RelativeLayout.RIGHT_OF, 0x6f);
		topLayout.addView(typeView, lp);
		// sizeView needs no id because no rule refers to it; it sits right of typeView, padding <<
		// 1 (24 at width 480) away.
		sizeView = new TextView(context);
		sizeView.setText("大小：" + size);
		sizeView.setTextSize(padding);
		sizeView.setTextColor(0xffffffff);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding << 1;
		lp.bottomMargin = padding_man;
		lp.topMargin = padding_man / 2;
		lp.addRule(RelativeLayout.BELOW, 0x70);
		lp.addRule(RelativeLayout.RIGHT_OF, 0x71);
		topLayout.addView(sizeView, lp);
		// End 以下这两项，都可以暂时不管
		// END 设置上方的插图区域左侧的图标

		// 设置中间的滚动，含说明区域和带应用图标的区域。
		ScrollView sv2 = new ScrollView(context);
		sv2.setVerticalFadingEdgeEnabled(true);

		// 嵌套一层包含LinearLayout
		LinearLayout sv3 = new LinearLayout(context);
		sv3.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView holds a single child, so the description and the banner both go inside sv3.
		sv2.addView(sv3);

		// 中间滚动区域的上半部分，也就是说明区域的设置。
		contentView = new TextView(context);
		contentView.setText(content);
		contentView.setTextSize(itemFontSize);
		contentView.setTextColor(0xff3f3f3f);
		contentView.setBackgroundColor(0xFFFFFFFF);
		LinearLayout.LayoutParams sv4lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentView.setPadding(bottomButtonTextSize, bottomButtonTextSize, bottomButtonTextSize, bottomButtonTextSize);
		sv3.addView(contentView, sv4lp);
		// End 中间滚动区域的上半部分，也就是说明区域的设置。

		// 中间滚动区域的下半部分，也就是说带主图的应用图标的区域的设置。
		bannerView = new ImageView(context);
		bannerView.setPadding(0, bottomButtonTextSize, 0, bottomButtonTextSize);
		bannerView.setBackgroundColor(0xFFEEF1EF);
		bannerView.setImageBitmap(downBitmap);
		sv4lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		sv4lp.gravity = Gravity.CENTER;
		sv3.addView(bannerView, sv4lp);
		// End 中间滚动区域的下半部分，也就是说带主图的应用图标的区域的设置。

		// End 设置中间的滚动，含说明区域和带应用图标的区域

		sv0.addView(topLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		sv0.addView(sv2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		sv0.addView(buttongs, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));

		// Starts only when no banner was supplied; the thread loads it by bitmapUrl and posts the
		// update back to the UI thread.
		if (this.downBitmap == null)
			new IconLoadThread(this).start();
	}

	/**
	 * Sends one stat through StatReporter: CommonUtils.getStatUrl turns statType into a stat path,
	 * which is paired with clickStatUrl. Callers use 1 on show, 2 on download and 6 on cancel.
	 */
	void reportStat(int statType) {
		StatEvent statEvent = new StatEvent("2", clickStatUrl, CommonUtils.getStatUrl(statType), 0);
		StatReporter.report(getContext(), statEvent);
	}

	@Override
	protected final boolean isAllowBack() {
		return true;
	}

	@Override
	protected final void onShow() {
		super.onShow();
		// Reports stat 1 each time the view is shown.
		reportStat(1);
	}

	@Override
	protected final void onRelease() {
		super.onRelease();
		// Removes the cache entries for the two background assets, with keys built from
		// OUTPUT_PKG_NAME and the asset file names.
		BitmapMemoryCache.removeMemoryCache(CommonUtils.joinPath(OUTPUT_PKG_NAME, "/", ASSET_BOTTOM_BITMAP_NAME));
		BitmapMemoryCache.removeMemoryCache(CommonUtils.joinPath(OUTPUT_PKG_NAME, "/", ASSET_TITLE_BITMAP_NAME));
	}

	/**
	 * Scales bitmap by screenWidth/mainScreenWidth, replaces any cached entry under resName with
	 * the result, and returns it. Returns null without caching when bitmap is null or resName is
	 * empty.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int mainScreenWidth, String resName) {
		Bitmap result = null;
		if (bitmap != null && !TextUtils.isEmpty(resName)) {
			// 按屏幕宽度缩放素材，并放入内存缓存。
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// Multiplying before dividing keeps int precision: 100*480/640 = 75, while
			// 100*(480/640) would be 0.
			int mw = bitmapWidth * screenWidth / mainScreenWidth;
			int mh = bitmapHeight * screenWidth / mainScreenWidth;
			// 上述mw，mh计算后值可能为0，需要容错
			if (mw <= 0)
				mw = 1;
			if (mh <= 0)
				mh = 1;
			result = Bitmap.createScaledBitmap(bitmap, mw, mh, false);
			BitmapMemoryCache.removeMemoryCache(resName);
			BitmapMemoryCache.putMemoryCache(resName, result);
			Logger.debug("test", result.getWidth() + " " + result.getHeight());
		}
		return result;
	}

	public final void setBitmapUrl(String bitmapUrl) {
		this.bitmapUrl = bitmapUrl;
	}

	public final void setClickStatUrl(String clickStatUrl) {
		this.clickStatUrl = clickStatUrl;
	}

	public final void setDownBitmap(Bitmap downBitmap) {
		this.downBitmap = downBitmap;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public final void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final void setSize(String size) {
		this.size = size;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setType(String type) {
		this.type = type;
	}

	// 更新界面信息用
	@Override
	public final void refresh() {
		// Copies the current field values into the widgets; each null check skips a widget that
		// initView has not built.
		super.refresh();
		if (titleView != null)
			titleView.setText(title);
		if (typeView != null)
			typeView.setText("类型：" + type);
		if (sizeView != null)
			sizeView.setText("大小：" + size);
		if (contentView != null)
			contentView.setText(content);

		if (iconView != null)
			iconView.setImageBitmap(icon);
		if (bannerView != null)
			bannerView.setImageBitmap(downBitmap);
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public final void setContent(String content) {
		this.content = content;
	}
}
