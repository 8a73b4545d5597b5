/*
 * Fetches ads in rounds on one worker thread and hands them out to the registered ad views. Each
 * round collects the view types of all needers, asks the ad server, saves the answer's stat tasks,
 * loads each ad's three images once, and passes the ad to every matching needer in order. The
 * needers list is shared between callers and the worker and is guarded by this object's lock. The
 * worker keeps looping while waitNext says so.
 */
package com.brarelix.sdk.ad.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarelix.sdk.ad.banner.AdBannerViews;
import com.brarelix.sdk.ad.data.AdContents;
import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.data.AdRequest;
import com.brarelix.sdk.ad.view.FtadView;
import com.brarelix.sdk.base.bitmap.BitmapDiskCache;
import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.net.FtHttp;
import com.brarelix.sdk.base.tool.CommonUtils;

import java.util.ArrayList;

/**
 * Requests ads for its needers on a thread of its own, which starts with the first needer. Each
 * ad goes, with its images, to the needers that list its view type and can take an ad; a needer
 * that can still take one afterwards is handed null. With a download interval (seconds) it asks
 * again after that time while a needer can take an ad; with 0 it asks once.
 */
public class FtadManager {

	private static final String tag = FtadManager.class.getSimpleName();

	private final Context context;

	/**
	 * Empty until set; the worker reads it on each request.
	 */
	private String publisherId = "";

	/**
	 * Seconds between rounds. 0 or below makes the worker stop after its first round.
	 */
	private int downloadInterval;

	/**
	 * Only ever added to; the worker reads it through getNeeders, which copies it under the lock.
	 */
	private final ArrayList needers = new ArrayList();

	/**
	 * Created once, by the first addFtadNeeder; later needers join the loop that is already
	 * running.
	 */
	private Thread worker;

	public FtadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public final void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public final void setDownloadInterval(int seconds) {
		downloadInterval = seconds;
	}

	public final synchronized void addFtadNeeder(FtadView needer) {
		needers.add(needer);
		if (worker == null) {
			worker = new Thread() {
				public void run() {
					// Each round asks for all needers at once; the loop ends when waitNext returns
					// false.
					do {
						requestAds();
					} while (waitNext());
				}
			};
			// Started from the main looper, so the caller first finishes giving the needer its
			// listener and attaching it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					worker.start();
				}
			});
		}
	}

	private synchronized FtadView[] getNeeders() {
		// A snapshot, so the worker can iterate over it while addFtadNeeder adds more needers.
		return (FtadView[]) needers.toArray(new FtadView[needers.size()]);
	}

	private void requestAds() {
		FtadView[] views = getNeeders();
		// Types are joined with commas and repeats are kept. For example, a banner and a door
		// curtain give "2,3,8.2,8.3".
		StringBuffer types = new StringBuffer();
		for (FtadView view : views) {
			for (String type : view.getCanReceiveAdType()) {
				types.append(types.length() > 0 ? "," : "").append(type);
			}
		}
		AdRequest request = new AdRequest(publisherId);
		request.setAdType(types.toString());
		// A failed fetch gives null. It skips the ads but still reaches the null hand-out below.
		byte[] data = FtHttp.getData(AdRequest.requestAdUrl() + "?" + request.buildRequestUrl(context));
		AdContents contents = data != null ? AdContents.parse(context, new String(data)) : null;
		if (contents != null) {
			if (contents.getTasks() != null) {
				// Only an answer that carries tasks replaces the saved list, which
				// AdClickHandler.clickStatUrl reads later.
				AdBannerViews.saveTaskList(context, contents.getTasks());
			}
			for (int i = 0; i < contents.getAdCount(); i++) {
				AdItem ad = contents.getAd(i);
				// The three images load only for the first view that takes this ad, and not at all
				// when no view does.
				boolean loaded = false;
				for (FtadView view : views) {
					// A banner that took an earlier ad in this round fails canReceiveAd, so it
					// gets at most one ad per round.
					if (hasType(view, ad.getViewType()) && view.canReceiveAd()) {
						if (!loaded) {
							ad.setBannerBitmap(loadImage(ad.getViewUrl1()));
							ad.setIconBitmap(loadImage(ad.getViewUrl2()));
							ad.setThumbnailBitmap(loadImage(ad.getClickUrl2()));
							loaded = true;
						}
						view.receiveAdContent(ad);
					}
				}
			}
		}
		// Views that can still take an ad are handed null. The banner then reports onShowAdFailed;
		// the door curtain ignores it.
		for (FtadView view : views) {
			if (view.canReceiveAd()) {
				view.receiveAdContent(null);
			}
		}
	}

	private boolean waitNext() {
		// 0 or below means a single round.
		if (downloadInterval <= 0) {
			return false;
		}
		try {
			Thread.sleep(downloadInterval * 1000L);
		} catch (InterruptedException e) {
			// An interrupt ends the loop.
			return false;
		}
		// The loop goes on only while some needer could take an ad. Once none can, the worker
		// ends, and because worker stays set, a later addFtadNeeder does not start it again.
		for (FtadView view : getNeeders()) {
			if (view.canReceiveAd()) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasType(FtadView view, String viewType) {
		for (String type : view.getCanReceiveAdType()) {
			// TextUtils.equals treats two nulls as equal, so a null view type matches only a null
			// listed type.
			if (TextUtils.equals(type, viewType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From the disk cache, else from the server into it; then into the memory cache.
	 */
	private static Bitmap loadImage(String url) {
		// An invalid URL gives null without any fetch.
		if (!CommonUtils.isValidUrl(url)) {
			return null;
		}
		Bitmap bitmap = BitmapDiskCache.loadDiskBitmap(url);
		if (bitmap == null) {
			// On a disk-cache miss the bytes are fetched and saved; the resulting bitmap then goes
			// to the memory cache below.
			bitmap = BitmapDiskCache.saveDiskBitmap(url, FtHttp.getData(url));
			Logger.debug(tag, "fetched " + url);
		}
		return BitmapLoader.cacheAndGet(url, bitmap);
	}
}
