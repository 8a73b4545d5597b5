/*
 * Robolectric tests of the Ftad banner inside the game's ad strip. start() builds the DingGame
 * activity against StubServer and cuts the mediation's rations down to the AdMarket one with the
 * given publisher id. Only after that does it make the activity visible. Ads arrive off the main
 * thread, so each test polls the manager's impression, failure or click counts through
 * MediationTest.waitFor before asserting on views or intents. start() fills the fields, the test
 * body reads them, and the @After method restores the global click animation and destroys the
 * activity.
 */
package com.obberix;

import static com.obberix.MediationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelix.sdk.ad.AdConfig;
import com.brarelix.sdk.ad.data.FtadClickAnimType;
import com.brarelix.sdk.ad.view.AdContentView;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.brarelix.sdk.base.bitmap.BitmapMemoryCache;
import com.fenvonix.DingAD2.DingGame;
import com.fenvonix.DingAD2.R;
import com.obberix.adapters.HiADProxyAdapter;
import com.obberix.obj.Ration;

import stubs.StubServer;

/** The Ftad banner in the mediation: HiProxyLayout picks the AdMarket ration and runs AdMarketAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FtadBannerTest {
	Activity activity;
	HiProxyLayout layout;
	Ration ration;
	ActivityController<DingGame> game;

	/** The game's banner with only the AdMarket ration, for the given publisher id. */
	void start(String publisher) throws Exception {
		StubServer.start();
		game = Robolectric.buildActivity(DingGame.class).create();
		activity = game.get();
		// The banner is the first child of the adLayout2 strip; the cast fails if the layout puts
		// anything else there.
		layout = (HiProxyLayout) ((LinearLayout) activity.findViewById(R.id.adLayout2)).getChildAt(0);
		for (Ration r : layout.hiADManager.rations) {
			// If several rations have this type the last one wins; if none has it, ration stays
			// null and the key2 assignment below throws.
			if (r.type == HiADProxyAdapter.TYPE_ADMARKET) {
				ration = r;
			}
		}
		ration.key2 = publisher;
		layout.hiADManager.rations.clear();
		layout.hiADManager.rations.add(ration);
		layout.hiADManager.resetRollover();
		// The activity is started and shown only now, so the ration list is already reduced when
		// it first becomes visible.
		game.start().resume().visible();
	}

	AdContentView content() {
		// The ad's content view is the first child of the FtadBannerView, which is the layout's
		// first child; this only holds once an impression has been counted.
		return (AdContentView) ((FtadBannerView) layout.getChildAt(0)).getChildAt(0);
	}

	@After
	public void resetAnim() {
		// clickAnimType is a static shared by every test in the JVM, so the anim_scale set by the
		// click test is put back here and cannot leak into later tests.
		AdConfig.clickAnimType = FtadClickAnimType.anim_random;
		game.pause().stop().destroy();
	}

	@Test
	public void showsBannerFromServer() throws Exception {
		start("ding-publisher");
		waitFor(() -> layout.hiADManager.getCount(ration, HiADManager.IMPRESSION) == 1);
		// Title and description sit in the second child of the content view's second child, title
		// first.
		ViewGroup texts = (ViewGroup) ((ViewGroup) ((ViewGroup) content().getChildAt(1)).getChildAt(1));
		assertEquals("Tower sale", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("All towers half price today", ((TextView) texts.getChildAt(1)).getText().toString());
		// The icon must have been fetched into the static bitmap cache under its full URL.
		assertTrue(BitmapMemoryCache.memoryCache.containsKey("http://adserver.example/ftad/img/icon.png"));
	}

	@Test
	public void noAdRollsOver() throws Exception {
		start("nobody");
		waitFor(() -> layout.hiADManager.getCount(ration, HiADManager.FAILURE) == 1);
		// Runs whatever the failure posted to the main looper before the layout's children are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		// With only the one ration there is nothing to roll over to, so the layout is left with no
		// ad view.
		assertEquals(0, layout.getChildCount());
		assertEquals(0, layout.hiADManager.getCount(ration, HiADManager.IMPRESSION));
	}

	@Test
	public void clickAnimatesOpensUrlAndCounts() throws Exception {
		start("ding-publisher");
		waitFor(() -> layout.hiADManager.getCount(ration, HiADManager.IMPRESSION) == 1);
		AdConfig.clickAnimType = FtadClickAnimType.anim_scale;
		content().performClick();
		// Straight after the click the count is still 0: it is recorded only after the scale
		// animation, which the next wait lets finish.
		assertEquals(0, layout.hiADManager.getCount(ration, HiADManager.CLICK));
		waitFor(() -> layout.hiADManager.getCount(ration, HiADManager.CLICK) == 1);
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://adserver.example/ftad/page/sale.html", intent.getDataString());
	}
}
