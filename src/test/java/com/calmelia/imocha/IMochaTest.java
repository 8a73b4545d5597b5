/*
 * Exercises the imocha ad view and its in-app browser under Robolectric with StubServer running.
 * The load helper points the static IMochaAdView.adUrl at a chosen endpoint, requests an ad and
 * returns the first event code the listener receives, so each failure case takes one call.
 * openBrowser builds IMochaBrowserActivity on PAGE for the browser tests. Static state that tests
 * change, the ad URL and the default locale, is put back in finally blocks.
 */
package com.calmelia.imocha;

import static com.obberix.MediationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubs.ImochaStub;
import stubs.StubServer;

/** The imocha SDK's own paths: its failures, the in-app browser and its page's requests. */
@RunWith(RobolectricTestRunner.class)
public class IMochaTest {
	/**
	 * The default ad URL, kept so tests can restore it after pointing IMochaAdView.adUrl
	 * elsewhere.
	 */
	private static final String AD = IMochaAdView.adUrl;
	/**
	 * The page the browser opens, and the URL an ad click is expected to carry.
	 */
	private static final String PAGE = "http://imocha.example/imocha/page?space=" + ImochaStub.SPACE;

	private ActivityController<IMochaBrowserActivity> openBrowser() throws Exception {
		StubServer.start();
		return Robolectric.buildActivity(IMochaBrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup();
	}

	private IMochaEventCode load(Activity activity, String adUrl, String appId) throws Exception {
		// adUrl is static, so every view created later uses this endpoint until it is reset. Only
		// the first event collected is returned, so any later event from the same load goes
		// unchecked.
		IMochaAdView.adUrl = adUrl;
		final List<IMochaEventCode> events = new ArrayList<IMochaEventCode>();
		IMochaAdView view = new IMochaAdView(activity, ImochaStub.SPACE);
		view.setAppId(appId);
		view.setIMochaAdListener(new IMochaAdListener() {
			public void onEvent(IMochaAd ad, IMochaEventCode code) {
				events.add(code);
			}
		});
		view.downloadAd();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !events.isEmpty();
			}
		});
		return events.get(0);
	}

	@Test
	public void adFailuresGiveTheirCodes() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] answer = new String[1];
		// A local HttpServer on an ephemeral port replies with whatever answer[0] holds at request
		// time, so each case below sets the body just before its load.
		HttpServer server = HttpServer.create(new InetSocketAddress("imocha.example", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer[0].getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		String bad = "http://imocha.example:" + server.getAddress().getPort() + "/ad";
		try {
			// An unreachable host gives networkError, and an unknown app id gives downloadError.
			assertEquals(IMochaEventCode.networkError, load(activity, "http://nowhere.example/ad", ImochaStub.APP));
			assertEquals(IMochaEventCode.downloadError, load(activity, AD, "unknown-app"));
			// A truncated document gives parseError. An ad type other than image gives
			// adTypeError. A well-formed ad whose image URL has nothing behind it gives
			// downloadError.
			answer[0] = "<imocha><ad type=\"image\"><image>";
			assertEquals(IMochaEventCode.parseError, load(activity, bad, ImochaStub.APP));
			answer[0] = "<imocha><ad type=\"video\"/></imocha>";
			assertEquals(IMochaEventCode.adTypeError, load(activity, bad, ImochaStub.APP));
			answer[0] = "<imocha><ad type=\"image\"><image>http://imocha.example/imocha/image?space=none</image></ad></imocha>";
			assertEquals(IMochaEventCode.downloadError, load(activity, bad, ImochaStub.APP));
			// the image's file can't be written
			assertTrue(new File(activity.getCacheDir(), "imocha_" + ImochaStub.SPACE + "/x").mkdirs());
			assertEquals(IMochaEventCode.saveAdError, load(activity, AD, ImochaStub.APP));
		} finally {
			// Stopping the server and restoring adUrl in finally keeps a failed assertion from
			// leaking the bad endpoint into later tests.
			server.stop(0);
			IMochaAdView.adUrl = AD;
		}
	}

	@Test
	public void viewWithoutListenerPostsNoEvents() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final IMochaAdView view = new IMochaAdView(activity, ImochaStub.SPACE);
		view.setAppId(ImochaStub.APP);
		// Without a listener the view must still load its image and, when clicked, start an
		// activity viewing PAGE.
		view.downloadAd();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != null;
			}
		});
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void titleBarButtonSlidesTheSidePanel() throws Exception {
		IMochaBrowserActivity browser = openBrowser().get();
		assertEquals(PAGE, shadowOf(browser.webView).getLastLoadedUrl());
		// The first tap shows the panel. A second tap 300 ms later starts hiding it, so it stays
		// VISIBLE until another 300 ms of looper time pass, and only then is it GONE.
		browser.slideButton.performClick();
		assertEquals(View.VISIBLE, browser.sidePanel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		browser.slideButton.performClick();
		assertEquals(View.VISIBLE, browser.sidePanel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, browser.sidePanel.getVisibility());
	}

	@Test
	public void pageGetsMicrophoneLevelsUntilPause() throws Exception {
		final AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// a quiet room while the base is calibrated, then a sound 64 above it
				Arrays.fill(data, offset, offset + size, (byte) (reads.incrementAndGet() > 10 ? 8 : 0));
				try {
					// Each read sleeps 5 ms, so the recorder loop advances in paced steps instead
					// of spinning.
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// A decimal comma must not change the level the page gets.
		Locale locale = Locale.getDefault();
		// Locale.setDefault affects the whole JVM, so the old default is saved and restored in
		// finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			ActivityController<IMochaBrowserActivity> controller = openBrowser();
			final IMochaBrowserActivity browser = controller.get();
			// The level reaches the page as a javascript: URL loaded into the web view, so the
			// last loaded URL is what gets polled; '0.64' must use a dot.
			browser.startMicrophone(true);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "javascript:iMochaMicrophoneCallback('0.64')".equals(
							shadowOf(browser.webView).getLastLoadedUrl());
				}
			});
			// Pausing the activity must stop the recorder; the state is polled rather than checked
			// once right after pause.
			controller.pause();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return browser.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
				}
			});
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Builds a waitFor condition that compares the latest Toast text exactly.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void pageDownloadIsFetchedAndToasted() throws Exception {
		IMochaBrowserActivity browser = openBrowser().get();
		DownloadListener download = shadowOf(browser.webView).getDownloadListener();
		final String apk = ImochaStub.SPACE + ".apk";
		// onDownloadStart gets an empty user agent and content disposition and a length of 0. The
		// file is still saved under the app's external Downloads folder, and a toast naming it
		// follows.
		download.onDownloadStart("http://imocha.example/imocha/download/" + apk, "", "",
				"application/vnd.android.package-archive", 0);
		waitFor(toast("下载完成 " + apk));
		assertTrue(new File(browser.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk).length() > 0);
		// A file the server does not have must end in the failure toast instead.
		download.onDownloadStart("http://imocha.example/imocha/download/none.apk", "", "",
				"application/vnd.android.package-archive", 0);
		waitFor(toast("下载失败"));
	}
}
