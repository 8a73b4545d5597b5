/*
 * Creates the image views used by the ad UI: close buttons for banner and fullscreen ads, a logo
 * scaled to the screen, and a helper that tints a fixed gray-to-black gradient with a color. Close
 * icons try a named resource first, then an ftad asset, then the platform close icon, and are
 * always scaled to a square a tenth of the screen width.
 */
package com.brarelix.sdk.ad.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.bitmap.FtBitmapHelper;
import com.brarelix.sdk.base.device.FtDevice;

public final class AdImageHelper {

	/**
	 * Sixteen stops run from light gray to black, and the last seven are solid black.
	 */
	private static final int[] gradientColors = { 0xffa0a0a0, 0xff888888, 0xff777777, 0xff666666, 0xff555555, 0xff444444, 0xff333333,
			0xff222222, 0xff111111, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000 };

	/**
	 * Each stop is averaged channel by channel with the color, with truncation. For example,
	 * 0xffff0000 against the first stop 0xffa0a0a0 gives alpha 255, red (255+160)/2 = 207, and
	 * green and blue 80, which is 0xffcf5050.
	 */
	public static int[] blendWithGradient(int color) {
		int[] retColor = new int[gradientColors.length];
		for (int i = 0; i < retColor.length; i++) {
			retColor[i] = gradientColors[i];
			int a1 = Color.alpha(color);
			int r1 = Color.red(color);
			int g1 = Color.green(color);
			int b1 = Color.blue(color);
			int a2 = Color.alpha(retColor[i]);
			int r2 = Color.red(retColor[i]);
			int g2 = Color.green(retColor[i]);
			int b2 = Color.blue(retColor[i]);
			retColor[i] = Color.argb((a1 + a2) / 2, (r1 + r2) / 2, (g1 + g2) / 2, (b1 + b2) / 2);
		}
		return retColor;
	}

	private static final ImageView loadCloseIcon(Context context, String closeButton, String closeButtonImage) {
		ImageView closeBtn = null;
		if (context != null) {
			closeBtn = new ImageView(context);
			closeBtn.setBackgroundColor(Color.TRANSPARENT);
			Bitmap bm = BitmapLoader.cacheAndGet(null, FtBitmapHelper.readBitmapFromResId(context, closeButton));
			// A 1080-pixel-wide screen gives a 108 by 108 icon.
			int width = FtDevice.getScreenWidth(context) / 10;
			if (bm == null) {
				// If the named resource gives no bitmap, the asset is tried, and only then the
				// built-in Android close icon.
				bm = BitmapLoader.loadFromAssets(null, context, "ftad", closeButtonImage);
				if (bm == null) {
					bm = BitmapLoader.cacheAndGet(null, FtBitmapHelper.readBitmapFromResId(context,
							android.R.drawable.ic_menu_close_clear_cancel));
				}
			}
			// If every source fails, the view is still returned, just without an image.
			if (bm != null) {
				closeBtn.setImageBitmap(BitmapLoader.cacheAndGet(null, FtBitmapHelper.scaleBitmapToFillRect(bm, width, width)));
			}
		}
		return closeBtn;
	}

	public static final ImageView createBannerClose(Context context) {
		return loadCloseIcon(context, "adclosebutton", "ftad_close_banner.png");
	}

	public static final ImageView createFullscreenClose(Context context) {
		return loadCloseIcon(context, "ftadclosefullscreen", "ftad_close_fullscreen.png");
	}

	public static final ImageView createLogoView(Context context) {
		ImageView logoView = null;
		if (context != null) {
			// The shorter screen side is used, so the logo keeps the same size in both
			// orientations; the scale is relative to 480, so a side of 720 scales it by 1.5.
			int width = Math.min(FtDevice.getScreenWidth(context), FtDevice.getScreenHeight(context));
			Bitmap bm = BitmapLoader.cacheAndGet("ftad/ftad_logol.png",
					FtBitmapHelper.scaleBitmap(BitmapLoader.loadFromAssets("ftad/ftad_logol.png", context, "ftad",
							"ftad_logol.png"), width / 480f));
			// Returns null when context is null or the logo could not be loaded, so callers must
			// check before adding the view.
			if (bm != null) {
				logoView = new ImageView(context);
				logoView.setImageBitmap(bm);
			}
		}
		return logoView;
	}

}
