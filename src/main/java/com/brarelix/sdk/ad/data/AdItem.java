/*
 * Describes one ad as the server sends it: a title, a view type with three urls and three params,
 * a click type with three urls and a slogan, plus banner, icon and thumbnail bitmaps that callers
 * set later. parseAd copies every field straight from JSON, where missing keys become empty
 * strings, and logs the non-empty ones. isClickable and isViewable then decide, by exact match on
 * the type code, which fields and which downloaded bitmaps an ad must have. Until the required
 * bitmap setters have been called, those checks return false for types that need an image.
 */
package com.brarelix.sdk.ad.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.tool.CommonUtils;

import org.json.JSONObject;

/**
 * 广告项
 */
public class AdItem {

	private static final String tag = AdItem.class.getSimpleName();

	/**
	 * Returns null only when adObj is null; otherwise it always returns an item, even one whose
	 * fields are all empty, so callers must filter with isViewable and isClickable.
	 */
	public final static AdItem parseAd(JSONObject adObj) {
		AdItem ad = null;
		if (adObj != null) {
			// 广告标题
			String adTitle = adObj.optString("adtitle");
			// 广告素材类型和内容
			String adViewType = adObj.optString("adviewtype");
			String adViewUrl1 = adObj.optString("adviewurl1");
			String adViewUrl2 = adObj.optString("adviewurl2");
			String adViewUrl3 = adObj.optString("adviewurl3");
			String adViewParam1 = adObj.optString("adviewparam1");
			String adViewParam2 = adObj.optString("adviewparam2");
			String adViewParam3 = adObj.optString("adviewparam3");
			// 广告点击动作类型和内容
			String adClickType = adObj.optString("adclicktype");
			String adClickUrl1 = adObj.optString("adclickurl1");
			String adClickUrl2 = adObj.optString("adclickurl2");
			String adClickUrl3 = adObj.optString("adclickurl3");
			// adClickSlogan 
			String adClickSlogan = adObj.optString("adclickslogan");

			// The constructor is private, so parseAd is the only way to create an item.
			ad = new AdItem(adTitle);

			ad.viewType = adViewType;
			ad.viewUrl1 = adViewUrl1;
			ad.viewUrl2 = adViewUrl2;
			ad.viewUrl3 = adViewUrl3;
			ad.viewParam1 = adViewParam1;
			ad.viewParam2 = adViewParam2;
			ad.viewParam3 = adViewParam3;
			ad.clickType = adClickType;
			ad.clickUrl1 = adClickUrl1;
			ad.clickUrl2 = adClickUrl2;
			ad.clickUrl3 = adClickUrl3;
			ad.clickSlogan = adClickSlogan;
			// Only non-empty values are logged, which keeps absent keys out of the debug output.
			if (!TextUtils.isEmpty(adViewType)) {
				Logger.debug(tag, "adViewType:" + adViewType + ";");
			}
			if (!TextUtils.isEmpty(adViewUrl1)) {
				Logger.debug(tag, "adViewUrl1:" + adViewUrl1 + ";");
			}
			if (!TextUtils.isEmpty(adViewUrl2)) {
				Logger.debug(tag, "adViewUrl2:" + adViewUrl2 + ";");
			}
			if (!TextUtils.isEmpty(adViewUrl3)) {
				Logger.debug(tag, "adViewUrl3:" + adViewUrl3 + ";");
			}
			if (!TextUtils.isEmpty(adViewParam1)) {
				Logger.debug(tag, "adViewParam1:" + adViewParam1 + ";");
			}
			if (!TextUtils.isEmpty(adViewParam2)) {
				Logger.debug(tag, "adViewParam2:" + adViewParam2 + ";");
			}
			if (!TextUtils.isEmpty(adViewParam3)) {
				Logger.debug(tag, "adViewParam3:" + adViewParam3 + ";");
			}
			if (!TextUtils.isEmpty(adClickType)) {
				Logger.debug(tag, "adClickType:" + adClickType + ";");
			}
			if (!TextUtils.isEmpty(adClickUrl1)) {
				Logger.debug(tag, "adClickUrl1:" + adClickUrl1 + ";");
			}
			if (!TextUtils.isEmpty(adClickUrl2)) {
				Logger.debug(tag, "adClickUrl2:" + adClickUrl2 + ";");
			}
			if (!TextUtils.isEmpty(adClickUrl3)) {
				Logger.debug(tag, "adClickUrl3:" + adClickUrl3 + ";");
			}
			if (!TextUtils.isEmpty(adClickSlogan)) {
				Logger.debug(tag, "adClickSlogan:" + adClickSlogan + ";");
			}
		}
		return ad;
	}

	/**
	 * 广告是否可以点击，某些点击类型的图片需要下载后才能显示
	 * 
	 * @param ad
	 * @return
	 */
	public final static boolean isClickable(AdItem ad) {
		// Stays false for a null ad, an empty click type or any code not listed below, such as
		// "5".
		boolean bClickable = false;
		if (ad != null) {
			String clickType = ad.getClickType();
			if (!TextUtils.isEmpty(clickType)) {
				// Type "1" needs only a valid clickUrl1.
				if (clickType.equals("1")) {
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1());
				} else if (clickType.equals("2")) {
					// Type "2", like "9", needs both clickUrl1 and clickUrl3 to pass the url
					// check.
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && CommonUtils.isValidUrl(ad.getClickUrl3());
				} else if (clickType.equals("3")) {
					// Type "3" also needs the thumbnail, which parseAd never sets, so it is false
					// until setThumbnailBitmap has been called.
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && ad.getThumbnailBitmap() != null;
				} else if (clickType.equals("4")) {
					// For "4" and "4.1", clickUrl3 only has to be non-empty, not a valid url.
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && !TextUtils.isEmpty(ad.getClickUrl3());
				} else if (clickType.equals("4.1")) {
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && !TextUtils.isEmpty(ad.getClickUrl3());
				} else if (clickType.equals("4.2")) {
					// "4.2" adds the thumbnail requirement to the "4" rule.
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && !TextUtils.isEmpty(ad.getClickUrl3())
							&& ad.getThumbnailBitmap() != null;
				} else if (clickType.equals("9")) {
					bClickable = CommonUtils.isValidUrl(ad.getClickUrl1()) && CommonUtils.isValidUrl(ad.getClickUrl3());
				}
			}
		}
		return bClickable;
	}

	/**
	 * 广告素材是否可以显示，某些类型的广告素材需要特定的参数才能显示
	 * 
	 * @param ad
	 * @return
	 */
	public final static boolean isViewable(AdItem ad) {
		// Stays false for a null ad, an empty view type or an unlisted code; the match is exact,
		// so "4.0" or " 4" is not viewable.
		boolean bViewable = false;
		if (ad != null) {
			String viewType = ad.getViewType();
			if (!TextUtils.isEmpty(viewType)) {
				// Type "2" is text-only and needs just viewParam1.
				if (viewType.equals("2")) {
					bViewable = !TextUtils.isEmpty(ad.getViewParam1());
				} else if (viewType.equals("3")) {
					// Type "3" needs only the downloaded banner bitmap.
					bViewable = ad.getBannerBitmap() != null;
				} else if (viewType.equals("4")) {
					// Type "4" is the strictest: banner bitmap, both params and also a valid click
					// url, which ties viewing to the click fields.
					bViewable = ad.getBannerBitmap() != null && !TextUtils.isEmpty(ad.getViewParam1()) && !TextUtils.isEmpty(ad.getViewParam2())
							&& CommonUtils.isValidUrl(ad.getClickUrl1());
				} else if (viewType.equals("5")) {
					// Type "5" needs a valid viewUrl3 and a valid clickUrl1.
					bViewable = CommonUtils.isValidUrl(ad.getViewUrl3()) && CommonUtils.isValidUrl(ad.getClickUrl1());
				} else if (viewType.equals("6.2")) {
					// "6.2" and "8.2" share this rule, and "6.3", "8" and "8.3" share the
					// banner-plus-viewUrl3 rule.
					bViewable = !TextUtils.isEmpty(ad.getViewParam1()) && CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("6.3")) {
					bViewable = ad.getBannerBitmap() != null && CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("7")) {
					bViewable = CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("8")) {
					bViewable = ad.getBannerBitmap() != null && CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("8.2")) {
					bViewable = !TextUtils.isEmpty(ad.getViewParam1()) && CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("8.3")) {
					bViewable = ad.getBannerBitmap() != null && CommonUtils.isValidUrl(ad.getViewUrl3());
				} else if (viewType.equals("9")) {
					// Type "9" needs the two params and no url or bitmap.
					bViewable = !TextUtils.isEmpty(ad.getViewParam1()) && !TextUtils.isEmpty(ad.getViewParam2());
				}
			}
		}
		return bViewable;
	}

	private String title;

	private String viewType;

	private String viewUrl1;

	private String viewUrl2;

	private String viewUrl3;

	private String viewParam1;

	private String viewParam2;

	private String viewParam3;

	private String clickType;

	private String clickUrl1;

	private String clickUrl2;

	private String clickUrl3;

	private String clickSlogan;

	/**
	 * The three bitmaps are null after parseAd and are filled only through their setters, which
	 * isClickable and isViewable depend on.
	 */
	private Bitmap bannerBitmap;

	private Bitmap iconBitmap;

	private Bitmap thumbnailBitmap;

	private AdItem(String title) {
		this.title = title;
	}

	public final String getViewUrl3() {
		return viewUrl3;
	}

	public final String getViewParam3() {
		return viewParam3;
	}

	public final Bitmap getBannerBitmap() {
		return bannerBitmap;
	}

	public final void setBannerBitmap(Bitmap bannerBitmap) {
		this.bannerBitmap = bannerBitmap;
	}

	public final String getViewParam1() {
		return viewParam1;
	}

	public final String getViewParam2() {
		return viewParam2;
	}

	/**
	 * @return the viewType
	 */
	public final String getViewType() {
		return viewType;
	}

	/**
	 * @param adViewType
	 *            the viewType to set
	 */
	public final void setViewType(String adViewType) {
		this.viewType = adViewType;
	}

	/**
	 * @return the viewUrl1
	 */
	public final String getViewUrl1() {
		return viewUrl1;
	}

	/**
	 * @return the viewUrl2
	 */
	public final String getViewUrl2() {
		return viewUrl2;
	}

	/**
	 * @return the clickType
	 */
	public final String getClickType() {
		return clickType;
	}

	/**
	 * @return the clickUrl1
	 */
	public final String getClickUrl1() {
		return clickUrl1;
	}

	/**
	 * @return the clickUrl2
	 */
	public final String getClickUrl2() {
		return clickUrl2;
	}

	/**
	 * @return the clickUrl3
	 */
	public final String getClickUrl3() {
		return clickUrl3;
	}

	/**
	 * @return the clickSlogan
	 */
	public final String getClickSlogan() {
		return clickSlogan;
	}

	/**
	 * @return the iconBitmap
	 */
	public final Bitmap getIconBitmap() {
		return iconBitmap;
	}

	/**
	 * @param iconBitmap
	 *            the iconBitmap to set
	 */
	public final void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	/**
	 * @return the thumbnailBitmap
	 */
	public final Bitmap getThumbnailBitmap() {
		return thumbnailBitmap;
	}

	/**
	 * @param thumbnailBitmap
	 *            the thumbnailBitmap to set
	 */
	public final void setThumbnailBitmap(Bitmap thumbnailBitmap) {
		this.thumbnailBitmap = thumbnailBitmap;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

}
