/*
 * Drives the ad download flow from end to end under Robolectric. Each test builds a visible
 * activity holding a FrameLayout, lets FtadManager fill an FtadBannerView while StubServer runs,
 * taps the ad and inspects the dialog that opens. The helpers chain in order: prompt taps the ad
 * and returns the dialog's layout; download presses its "下载安装" button and builds the FtService
 * from the intent that click recorded; panel inflates the first posted notification; downloaded
 * runs all of these and waits for the install activity. Reporting is checked through the request
 * strings collected in FtadStub.stats, which visibleFrame clears before every test.
 */
package com.brarelix.sdk.base.sys;

import static com.obberix.MediationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelix.sdk.ad.AdConfig;
import com.brarelix.sdk.ad.data.FtadClickAnimType;
import com.brarelix.sdk.ad.manager.FtadManager;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.brarelix.sdk.base.config.StorageConfig;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.notify.download.WebNotificationFactory;
import com.fenvonix.DingAD2.R;

import stubs.FtadStub;
import stubs.StubServer;

/** The Ftad download path: a tap on a download ad in a banner fed by FtadManager from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FtadDownloadTest {
	/**
	 * Package name the downloaded app is treated as: installedAppOpensElseTimeoutEndsTask
	 * registers a launcher activity under it and broadcasts its install.
	 */
	static final String PKG = "com.example.towers";
	Activity activity;
	ActivityController<Activity> controller;
	FrameLayout frame;
	NotificationManager notifications;

	/**
	 * Polls through MediationTest.waitFor until FtadStub.stats holds the click report with the
	 * given value, e.g. waitStat(6) looks for "task/click?stat=6". Because stats is cleared in
	 * visibleFrame, a match can only come from the current test.
	 */
	static void waitStat(final int type) throws Exception {
		waitFor(() -> FtadStub.stats.contains("task/click?stat=" + type));
	}

	/**
	 * Depth-first search that checks the view itself before its children in index order, and
	 * returns the first TextView whose whole text equals the string. It returns null when nothing
	 * matches, so a caller that clicks the result fails at once if a label changes.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// The instanceof check sits in the loop condition, so a leaf view skips the loop without
		// ever being cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Before
	public void visibleFrame() throws Exception {
		StubServer.start();
		FtadStub.stats.clear();
		// clickAnimType is static, so it is set here and put back in resetAnim to keep later tests
		// from seeing anim_none.
		AdConfig.clickAnimType = FtadClickAnimType.anim_none;
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		// The frame becomes the content view before the activity is made visible, so banners added
		// later land in a shown window.
		controller.start().resume().visible();
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void resetAnim() {
		// Restores the static animation type and tears the activity down through pause, stop and
		// destroy, the reverse of the set-up order.
		AdConfig.clickAnimType = FtadClickAnimType.anim_random;
		controller.pause().stop().destroy();
	}

	/** Taps the ad the stand-in gives the publisher; the prompt shown. */
	View prompt(String publisher) throws Exception {
		final FtadBannerView banner = new FtadBannerView(activity);
		frame.addView(banner);
		FtadManager manager = new FtadManager(activity);
		manager.setPublisherId(publisher);
		manager.addFtadNeeder(banner);
		// Polls until the manager has handed the banner an ad, then clicks the banner's first
		// child and idles the main looper so the dialog the click posts is showing before
		// ShadowDialog is asked for it.
		waitFor(() -> banner.getShowAd() != null);
		banner.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's content frame holds a single child, the prompt layout that the tests search
		// by text.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps "下载安装" on the prompt and runs the FtService it starts. */
	FtService download(View prompt) {
		find(prompt, "下载安装").performClick();
		// Robolectric records started services but does not run them, so the service is built from
		// the recorded intent and its onStartCommand is invoked here with flags 0 and start id 1.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		return Robolectric.buildService(FtService.class, intent).create().startCommand(0, 1).get();
	}

	/** The progress notification's panel, or null when none is shown. */
	View panel() {
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// apply inflates the notification's RemoteViews into a real view tree, with frame as the
		// parent, so its ProgressBar and title can be read; only the first notification is
		// inspected.
		return shown.isEmpty() ? null : shown.get(0).contentView.apply(activity, frame);
	}

	/** Downloads the stand-in's app from the ad; the install intent. */
	Intent downloaded(FtService[] service) throws Exception {
		// The array works as an out parameter: the caller gets the FtService back while the method
		// returns the install intent. peekNextStartedActivity leaves the intent queued during the
		// wait, and getNextStartedActivity then consumes it.
		service[0] = download(prompt("ding-download"));
		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void adTapPromptsDownloadsWithProgressAndInstalls() throws Exception {
		View prompt = prompt("ding-download");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(prompt, "Ding Towers"));
		assertNotNull(find(prompt, "All towers, all levels"));
		assertNotNull(((BitmapDrawable) ((ImageView) prompt.findViewById(0x6f)).getDrawable()).getBitmap());
		// Stat 1 is awaited once the prompt is showing, before any of its buttons is pressed.
		waitStat(1);
		FtService service = download(prompt);
		assertFalse(dialog.isShowing());
		waitStat(2);
		final View[] panel = new View[1];
		// The lambda stores each freshly inflated panel in the array, so the checks below read the
		// same panel in which progress was seen above zero.
		waitFor(() -> (panel[0] = panel()) != null
				&& ((ProgressBar) panel[0].findViewById(R.id.ft_panel_down_progress)).getProgress() > 0);
		ProgressBar progress = (ProgressBar) panel[0].findViewById(R.id.ft_panel_down_progress);
		// The max matches the 65536-byte file checked below, and the progress seen is below it, so
		// the panel was caught partway through the download.
		assertEquals(65536, progress.getMax());
		assertTrue(progress.getProgress() < 65536);
		assertEquals("正在下载：Ding Towers", ((TextView) panel[0].findViewById(R.id.ft_panel_down_title)).getText());
		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		File apk = new File(StorageConfig.getDirPath("apk"), "ftadtowers.apk");
		assertEquals(65536, apk.length());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// By the time the install intent has started, the progress notification has been removed.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		waitStat(8);
		assertEquals(1, service.tasks.size());
		// Running InstallTimeoutTask by hand ends the single remaining task, which otherwise stays
		// in service.tasks until a package-added broadcast for its app arrives.
		new InstallTimeoutTask((AbstractDownloader) service.tasks.get(0)).run();
	}

	@Test
	public void installedAppOpensElseTimeoutEndsTask() throws Exception {
		FtService[] service = new FtService[1];
		downloaded(service);
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		// A launcher activity is registered under PKG so that a launch intent for the package can
		// be resolved once its install is broadcast.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		Context app = activity.getApplicationContext();
		// An install broadcast for another package must leave the task in place.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service[0].tasks.size());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		shadowOf(Looper.getMainLooper()).idle();
		// The matching broadcast starts the app's main activity and reports stat 7. It also
		// empties the task list and makes the service stop itself.
		assertEquals(main, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
		waitStat(7);
		assertTrue(service[0].tasks.isEmpty());
		assertTrue(shadowOf(service[0]).isStoppedBySelf());

		// Second round: the timeout runs first, so a later install broadcast for the same package
		// starts nothing.
		downloaded(service);
		new InstallTimeoutTask((AbstractDownloader) service[0].tasks.get(0)).run();
		assertTrue(shadowOf(service[0]).isStoppedBySelf());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cancelDismissesPromptAndReportsStat6() throws Exception {
		View prompt = prompt("ding-download");
		// Cancelling closes the dialog and reports stat 6, and no download service is started.
		find(prompt, "取消").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitStat(6);
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void failedDownloadRemovesNotificationAndFinishes() throws Exception {
		// For this publisher the download fails. The service must stop itself with no tasks, no
		// notification left and no install started.
		final FtService service = download(prompt("ding-download-gone"));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(service.tasks.isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void downloadOfUnknownLengthStillInstalls() throws Exception {
		// The stream publisher's download reports no length, yet all 10000 bytes are written and
		// the install still starts.
		FtService service = download(prompt("ding-download-stream"));
		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		assertEquals(10000, new File(StorageConfig.getDirPath("apk"), "ftadstream.apk").length());
		waitStat(8);
		new InstallTimeoutTask((AbstractDownloader) service.tasks.get(0)).run();
	}

	@Test
	public void webNotificationLoadsCancelsReportsOnceAndCloses() throws Exception {
		// A notification with id 7 is posted first so the test can see that showing the view
		// cancels the notification named by "notificationid".
		notifications.notify(7, new Notification());
		Bundle params = new Bundle();
		params.putString("url", "http://adserver.example/ftad/page/news.html");
		params.putInt("notificationid", 7);
		params.putString("clickstaturl", "http://adserver.example/ftad/task/web");
		JumpView view = new WebNotificationFactory().create(activity, params);
		view.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) view.getChildAt(0);
		assertEquals("http://adserver.example/ftad/page/news.html", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(notifications).getNotification(7));
		// No web stat is reported before any page has finished loading.
		assertFalse(FtadStub.stats.contains("task/web?stat=1"));
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://adserver.example/ftad/page/news.html");
		// Two page-finished callbacks, the second for a different URL, must give exactly one
		// report. The sleep leaves room for a late duplicate to arrive before the count is taken.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://adserver.example/ftad/page/more.html");
		waitFor(() -> FtadStub.stats.contains("task/web?stat=1"));
		Thread.sleep(300);
		assertEquals(1, Collections.frequency(FtadStub.stats, "task/web?stat=1"));
		// A close request from the page dismisses the dialog.
		shadowOf(web).getWebChromeClient().onCloseWindow(web);
		assertFalse(dialog.isShowing());
	}
}
