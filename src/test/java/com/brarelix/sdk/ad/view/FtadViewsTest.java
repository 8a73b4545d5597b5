/*
 * Robolectric tests that put each Ftad view into a visible activity's frame, feed it through
 * FtadManager with StubServer running, and check layout, loaded pages and listener callbacks.
 * Separate tests cover stored server tasks, ad parsing and the request URL's parameters. Callbacks
 * are recorded by name in heard, and the tests wait on conditions over that list. The click
 * animation type, a static setting, is put back after each test.
 */
package com.brarelix.sdk.ad.view;

import static com.obberix.MediationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarelix.sdk.ad.AdConfig;
import com.brarelix.sdk.ad.FtadStatusListener;
import com.brarelix.sdk.ad.banner.AdBannerViews;
import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.data.AdRecord;
import com.brarelix.sdk.ad.data.AdRequest;
import com.brarelix.sdk.ad.data.FtadClickAnimType;
import com.brarelix.sdk.ad.manager.FtadManager;
import com.brarelix.sdk.base.FtSdk;
import com.brarelix.sdk.base.session.AppInfo;
import com.brarelix.sdk.base.stat.StatEvent;

import stubs.StubServer;

/** The Ftad views a caller places itself, fed by FtadManager from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FtadViewsTest {
	/**
	 * Prefix of the page URLs the server is expected to hand out and the views to load.
	 */
	static final String PAGES = "http://adserver.example/ftad/page/";
	final List<String> heard = new ArrayList<String>();
	/**
	 * A dynamic proxy answers every listener method by adding its name to heard and returning
	 * null, which suits void callbacks.
	 */
	final FtadStatusListener listener = (FtadStatusListener) Proxy.newProxyInstance(
			FtadStatusListener.class.getClassLoader(), new Class<?>[] { FtadStatusListener.class },
			(proxy, method, args) -> heard.add(method.getName()) ? null : null);
	Activity activity;
	ActivityController<Activity> controller;
	FrameLayout frame;

	@Before
	public void visibleFrame() throws Exception {
		StubServer.start();
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		// Takes the activity to visible and runs the main looper for 100 ms so pending layout and
		// posted work finish before the tests add views.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void resetAnim() {
		// AdConfig.clickAnimType is static and outlives a test, so the popup test's anim_none is
		// undone here.
		AdConfig.clickAnimType = FtadClickAnimType.anim_random;
		controller.pause().stop().destroy();
	}

	void show(FtadView view, String publisher) throws Exception {
		view.setAdStatusListener(listener);
		FtadManager manager = new FtadManager(activity);
		manager.setPublisherId(publisher);
		manager.addFtadNeeder(view);
		// Every test that uses show goes on only once onShowAdSuccess has been heard.
		waitFor(() -> heard.contains("onShowAdSuccess"));
	}

	static void drag(View handle, boolean across, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events share time t; DOWN is at from, MOVE and UP at to.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			float at = action == MotionEvent.ACTION_DOWN ? from : to;
			// With across, x moves while y stays at 10; otherwise y moves while x stays at 10. So
			// drag(h, true, 300, 100) goes from (300,10) to (100,10), a leftward drag.
			handle.dispatchTouchEvent(MotionEvent.obtain(t, t, action, across ? at : 10, across ? 10 : at, 0));
		}
	}

	@Test
	public void windowCurtainOpensAndClosesByHorizontalDrag() throws Exception {
		FtadWindowCurtainView curtain = new FtadWindowCurtainView(activity);
		curtain.addToFrame(frame);
		show(curtain, "ding-publisher");
		assertEquals(View.VISIBLE, curtain.getVisibility());
		// A leftward drag opens the window curtain to the full screen width; the reverse drag
		// later closes it back to minWidth.
		drag(curtain.curtainImage, true, 300, 100);
		waitFor(() -> heard.contains("onAdFullScreenShow"));
		assertEquals(View.VISIBLE, curtain.contentView.getVisibility());
		assertEquals(curtain.screenWidth, curtain.getLayoutParams().width);
		assertEquals(PAGES + "window.html", shadowOf(curtain.contentView).getLastLoadedUrl());
		drag(curtain.curtainImage, true, 100, 300);
		waitFor(() -> heard.contains("onAdFullScreenClose"));
		assertEquals(View.GONE, curtain.contentView.getVisibility());
		assertEquals(curtain.minWidth, curtain.getLayoutParams().width);
	}

	@Test
	public void doorCurtainOpensToParentHeightAndCloses() throws Exception {
		FtadDoorCurtainView door = new FtadDoorCurtainView(activity);
		door.addToFrame(frame);
		show(door, "ding-publisher");
		// A downward drag opens the door; the upward drag from 300 to 50 later closes it.
		drag(door.curtainImage, false, 10, 200);
		waitFor(() -> heard.contains("onAdFullScreenShow"));
		// Checked first so that the equality below proves the door grew, rather than that both
		// sizes were already equal.
		assertTrue(frame.getHeight() > door.minHeight);
		assertEquals(frame.getHeight(), door.getLayoutParams().height);
		assertEquals(View.VISIBLE, door.fullScreenView.getVisibility());
		assertEquals(PAGES + "door.html", shadowOf(door.fullScreenView).getLastLoadedUrl());
		drag(door.curtainImage, false, 300, 50);
		waitFor(() -> heard.contains("onAdFullScreenClose"));
		assertEquals(door.minHeight, door.getLayoutParams().height);
		assertEquals(View.GONE, door.fullScreenView.getVisibility());
	}

	@Test
	public void popupTypeWithoutAnimationOpensPopupAndReportsClickAtOnce() throws Exception {
		// With no click animation, the click opens the popup without waiting for an animation.
		AdConfig.clickAnimType = FtadClickAnimType.anim_none;
		FtadBannerView banner = new FtadBannerView(activity);
		frame.addView(banner);
		show(banner, "ding-popup");
		banner.getChildAt(0).performClick();
		// onClick is checked before the looper idles, so it must be reported synchronously from
		// performClick.
		assertTrue(heard.contains("onClick"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(heard.contains("onAdFullScreenShow"));
		// The first child of the dialog's content is the popup, whose second child is the close
		// button.
		ViewGroup popup = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		ImageView close = (ImageView) popup.getChildAt(1);
		// assertSame requires the banner's own bitmap instance, not an equal copy.
		assertSame(banner.closeBitmap, ((BitmapDrawable) close.getDrawable()).getBitmap());
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(heard.contains("onAdFullScreenClose"));
	}

	@Test
	public void serverTasksAreKept() throws Exception {
		FtadBannerView banner = new FtadBannerView(activity);
		frame.addView(banner);
		show(banner, "ding-publisher");
		ArrayList<?> tasks = AdBannerViews.loadTaskList(activity);
		// Two tasks are expected from the server's answer, the first being the show report.
		assertEquals(2, tasks.size());
		assertEquals("http://adserver.example/ftad/task/show", ((StatEvent) tasks.get(0)).url);
	}

	@Test
	public void unusableAdFieldsAreSkippedWithoutFailing() throws Exception {
		AdContentView content = new AdContentView(activity);
		// adviewparam3 holds text the view cannot use; the call must still finish, with two
		// children built.
		content.showContent(AdItem.parseAd(new JSONObject(
				"{\"adviewtype\":\"2\",\"adviewparam1\":\"Tower sale\",\"adviewparam3\":\"sea green\"}")), true);
		assertEquals(2, content.getChildCount());
		AdRecord record = new AdRecord();
		record.name = "Tower sale";
		record.url = PAGES + "sale.html";
		record.reportUrl = PAGES + "sale.html";
		assertFalse(AdRecord.isValid(record));	// no end time
	}

	@Test
	public void requestCarriesSdkSettings() {
		// A channel id written as text in the manifest is read as text.
		ReflectionHelpers.setStaticField(AppInfo.class, "channelId", null);
		Bundle meta = new Bundle();
		meta.putString("BRARELIX_CHANNEL_ID", "store-a");
		// Installs the meta-data Bundle on the application info of the shadow package manager.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
		assertEquals("store-a", AppInfo.getChannelId(activity));
		FtSdk.setAppKey("key-1");
		FtSdk.setChannelId("ch 7");
		FtSdk.setCanLocation(true);
		FtSdk.updateLoactionInfo(31.5, 121.25);
		String params = new AdRequest("ding-publisher").buildRequestUrl(activity).toString();
		// The space in "ch 7" must appear form-encoded as +.
		assertTrue(params, params.contains("&appkey=key-1&channelid=ch+7&"));
		assertTrue(params, params.contains("&lat=31.5&lng=121.25"));
		FtSdk.setCanLocation(false);
		// With location off, no lat parameter may appear, even though a position was set.
		assertFalse(new AdRequest("ding-publisher").buildRequestUrl(activity).toString().contains("lat="));
	}
}
