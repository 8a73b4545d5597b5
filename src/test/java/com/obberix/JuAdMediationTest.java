/*
 * Robolectric tests of the JuAd banner, both inside the mediation and as a JuAdView added straight
 * to the ad strip. setUp() clears JuAdUtil's cached position and builds the activity. It gives the
 * shadow services a GPS fix and a UMTS network, so requests carry geo and network parameters. It
 * then keeps only the JuAd ration, remembering smartmad for the rollover test. Mediation tests go
 * through showJuAd() and finishPage(); the stand-alone tests clear the rations first so that only
 * their own view asks for ads. Robolectric's WebView loads nothing, so each test fires the
 * WebViewClient and WebChromeClient callbacks by hand.
 */
package com.obberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenvonix.DingAD2.DingGame;
import com.fenvonix.DingAD2.R;
import com.huawei.juad.android.BrowserActivity;
import com.huawei.juad.android.JuAdView;
import com.huawei.juad.android.JuAdWebView;
import com.huawei.juad.android.util.JuAdUtil;
import com.madhouse.android.ads.AdView;
import com.obberix.adapters.HiADProxyAdapter;
import com.obberix.obj.Ration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JuAdMediationTest {
	private ActivityController<DingGame> controller;
	private DingGame activity;
	private HiProxyLayout layout;
	private Ration juad;
	private Ration smartmad;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// A static field that would otherwise carry over from an earlier test in the same JVM.
		JuAdUtil.cachedPositionInfo = null;
		controller = Robolectric.buildActivity(DingGame.class).create();
		activity = controller.get();
		// These coordinates are what the first test expects to come back as geoCNY=China,
		// geoPV=Shanghai and geoCTY=Shanghai in the request URL.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// UMTS is what the request reports as NT=3G.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		layout = (HiProxyLayout) ((ViewGroup) activity.findViewById(R.id.adLayout2)).getChildAt(0);
		// smartmad is remembered only for failedJuadRequestRollsOver; every other ration is
		// dropped with the clear below.
		for (Ration ration : layout.hiADManager.rations) {
			if (ration.type == HiADProxyAdapter.TYPE_JUAD) {
				juad = ration;
			} else if (ration.type == HiADProxyAdapter.TYPE_SMARTMAD) {
				smartmad = ration;
			}
		}
		layout.hiADManager.rations.clear();
		layout.hiADManager.rations.add(juad);
		layout.hiADManager.resetRollover();
	}

	@After
	public void tearDown() {
		// Detaching the views stops their rotation, so nothing runs on into the next test.
		controller.pause().stop().destroy();
	}


	/**
	 * Returns the first direct child of the given type, or null; it looks one level deep only.
	 */
	private static View child(ViewGroup group, Class<?> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	/** Shows the layout, so the mediation picks a ration, and waits for JuAd's ad page. */
	private JuAdView showJuAd() throws Exception {
		controller.start().resume().visible();
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View view = child(layout, JuAdView.class);
				// The JuAdView appears before its ad page does, so the wait needs both before the
				// page can be driven.
				return view != null && child((ViewGroup) view, JuAdWebView.class) != null;
			}
		});
		return (JuAdView) child(layout, JuAdView.class);
	}

	@Test
	public void juadBannerIsRequestedShownAndCounted() throws Exception {
		JuAdView view = showJuAd();
		// CACHE_URL holds the request JuAd sent; the size parameters are compared with JuAdUtil's
		// own banner size, so the assertion follows whatever size it computes.
		String url = JuAdUtil.CACHE_URL;
		int w = JuAdUtil.getBannerWidth(), h = JuAdUtil.getBannerHeight();
		assertTrue(url, url.startsWith("http://ads.example/result.ad?ADID=juad-ding&v=1.5.0&SzLen=" + h + "&SzWid=" + w + "&NT=3G&"));
		assertTrue(url, url.contains("&geoCNY=China&geoPV=Shanghai&") && url.contains("&geoCTY=Shanghai&"));
		JuAdWebView web = (JuAdWebView) child(view, JuAdWebView.class);
		// The ad is loaded as HTML data: a link to the landing page around an image of the
		// banner's width and height.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<html><body><a href='http://ads.example/result.ad/landing?ADID=juad-ding'>"));
		assertTrue(html, html.contains("width='" + w + "' height='" + h + "'"));
		assertNotNull(view.getAnimFirstHalf());

		finishPage(web);
		View banner = view.getChildAt(1);
		// Once the page has finished, the view's second child carries a nine-patch background.
		assertTrue(String.valueOf(banner.getBackground()), banner.getBackground() instanceof NinePatchDrawable);
	}

	/** The ad page has loaded; waits for the mediation to show it. */
	private void finishPage(JuAdWebView web) throws Exception {
		// Robolectric never calls the client itself, so the page end is reported by hand, and the
		// impression is then awaited.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(juad, HiADManager.IMPRESSION) == 1;
			}
		});
	}

	@Test
	public void clickOpensBrowserOnLandingPageAndIsCounted() throws Exception {
		JuAdWebView web = (JuAdWebView) child(showJuAd(), JuAdWebView.class);
		finishPage(web);
		String landing = "http://ads.example/result.ad/landing?ADID=juad-ding";
		// Returning true means the web view does not navigate itself; the JuAd view counts the
		// click and starts BrowserActivity instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, landing));
		assertEquals(1, layout.hiADManager.getCount(juad, HiADManager.CLICK));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

		// setup() runs the activity through create, start, resume and visible, so its views are in
		// place. The content holds a layout wrapping the WebView at index 0, the close control at
		// 1 and the ProgressBar at 2.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) browser.findViewById(android.R.id.content);
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		ProgressBar progress = (ProgressBar) content.getChildAt(2);
		assertEquals(landing, shadowOf(page).getLastLoadedUrl());
		// The bar shows at 40 percent and is hidden again at 100.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.INVISIBLE, progress.getVisibility());

		page.loadUrl("http://ads.example/result.ad/banner.png?w=320&h=50");
		// With history, the back key goes back once in the page and leaves the activity open.
		shadowOf(page).setCanGoBack(true);
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		String apk = "http://ads.example/result.ad/app.apk";
		// A download is handed to the system as an ACTION_VIEW intent on the file's URL.
		shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "attachment; filename=app.apk",
				"application/vnd.android.package-archive", 0);
		Intent download = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(apk, download.getDataString());
		// Clicking the control at index 1 finishes the browser.
		content.getChildAt(1).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void closeButtonHidesBannerAndStopsRotation() throws Exception {
		// A stand-alone view with its own ad id, outside the mediation; its rotation still runs
		// while the JuAd ration stays in the list.
		final JuAdView view = new JuAdView(activity, "juad-ding");
		view.setShowCloseBtn(true);
		((ViewGroup) activity.findViewById(R.id.adLayout2)).addView(view);
		controller.start().resume().visible();
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child(view, JuAdWebView.class) != null;
			}
		});
		JuAdWebView web = (JuAdWebView) child(view, JuAdWebView.class);
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		// The close button is the first child of the view's second child; it shows because
		// setShowCloseBtn(true) was called.
		View close = ((ViewGroup) view.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(View.GONE, view.getVisibility());

		// The animation is cleared and a rotation is requested on the hidden view. After 1.5
		// seconds of idling it must still be null, showing that the hidden view did not rotate.
		view.setAnimFirstHalf(null);
		view.rotateThreadedNow();
		final long until = System.currentTimeMillis() + 1500;
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		assertNull(view.getAnimFirstHalf());
	}

	@Test
	public void adArrivingWhileHiddenRotatesAgainOnceShown() throws Exception {
		// With no rations the mediation requests nothing, so every download seen below comes from
		// this view.
		layout.hiADManager.rations.clear();
		final List<Runnable> downloads = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the test decides when the first download
		// completes.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		JuAdView view = new JuAdView(activity, "juad-ding");
		((ViewGroup) activity.findViewById(R.id.adLayout2)).addView(view);
		controller.start().resume().visible();
		MediationTest.waitFor(() -> downloads.size() == 1);
		// The view is hidden before its download finishes; idling the looper delivers the result
		// while hidden.
		view.dispatchWindowVisibilityChanged(View.GONE);
		downloads.get(0).run();
		ShadowLooper.idleMainLooper();
		// Showing the view again must start a second download.
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		MediationTest.waitFor(() -> downloads.size() == 2);
	}

	@Test
	public void removedViewIsReleased() throws Exception {
		layout.hiADManager.rations.clear();
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.adLayout2);
		JuAdView view = new JuAdView(activity, "juad-ding");
		strip.addView(view);
		controller.start().resume().visible();
		// Once removed, nothing may keep the view reachable; the loop below gives the collector up
		// to 100 tries, 50 ms apart (about 5 seconds), before the assertion.
		strip.removeView(view);
		WeakReference<JuAdView> removed = new WeakReference<JuAdView>(view);
		view = null;
		for (int i = 0; i < 100 && removed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(removed.get());
	}

	@Test
	public void failedJuadRequestRollsOver() throws Exception {
		// An ad id the request fails for; smartmad gets weight 0 so it is reached only by rolling
		// over, and the wait ends when its AdView appears.
		juad.key2 = "no-such-adid";
		smartmad.weight = 0;
		layout.hiADManager.rations.add(smartmad);
		layout.hiADManager.resetRollover();
		controller.start().resume().visible();
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child(layout, AdView.class) != null;
			}
		});
		assertEquals(1, layout.hiADManager.getCount(juad, HiADManager.FAILURE));
	}
}
