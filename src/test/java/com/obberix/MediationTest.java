/*
 * Robolectric tests of the mediation's rotation, using the madhouse AdView stub as the ad network.
 * banner() builds the game, sets the cycle time and replaces the ration list before the first
 * show, and attaches a recorder. The recorder writes each network result into heard, so tests can
 * compare the whole sequence. The class also provides waitFor and recorder to the other banner
 * tests. Every test polls the manager's per-ration impression, failure and click counts, because
 * rotations run off the main thread.
 */
package com.obberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.DingAD2.DingGame;
import com.fenvonix.DingAD2.R;
import com.madhouse.android.ads.AdView;
import com.obberix.obj.Ration;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
	private final List<String> heard = new ArrayList<String>();
	private ActivityController<DingGame> game;

	/** Runs the main looper until the condition holds; the rotation runs on a thread of its own. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round advances the main looper's clock by 20 ms and sleeps 10 ms of real time. 500
		// rounds therefore move the looper 10 seconds and take at least 5 real seconds. The
		// condition is checked once more so a timeout fails the test instead of passing silently.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	/** A listener that writes each network's result into heard. */
	static HiProxyListener recorder(final List<String> heard) {
		// Appends in call order; the list is not synchronized, and tests read it only after a
		// waitFor.
		return new HiProxyListener() {
			public void onReceiveAd(String network) {
				heard.add("ad " + network);
			}

			public void onFailedReceiveAd(String network) {
				heard.add("failed " + network);
			}
		};
	}

	/** The game's banner, with its rations replaced before it first shows. */
	private HiProxyLayout banner(int cycleTime, Ration... rations) {
		game = Robolectric.buildActivity(DingGame.class).create();
		LinearLayout strip = (LinearLayout) game.get().findViewById(R.id.adLayout2);
		HiProxyLayout layout = (HiProxyLayout) strip.getChildAt(0);
		// Set before the activity is shown, so the first rotation already uses it.
		layout.extra.cycleTime = cycleTime;
		layout.hiADManager.rations.clear();
		for (Ration ration : rations)
			layout.hiADManager.rations.add(ration);
		layout.hiADManager.resetRollover();
		layout.setHiProxyListener(recorder(heard));
		game.start().resume().visible();
		// Runs the work that resume and visible posted before the layout is returned.
		ShadowLooper.idleMainLooper();
		return layout;
	}

	/**
	 * name and key both take appId, and key2 is always "ding-space", the space the shown banner
	 * names ("Smartmad ad ding-space").
	 */
	private static Ration ration(int type, String appId, double weight, int priority) {
		Ration ration = new Ration();
		ration.type = type;
		ration.name = appId;
		ration.key = appId;
		ration.key2 = "ding-space";
		ration.weight = weight;
		ration.priority = priority;
		return ration;
	}

	@Test
	public void settingsRationShowsItsAdRotatesAndCountsClicks() throws Exception {
		// A fresh manager reads the shipped settings: four rations, cycle time 30, and a type 4
		// ration, the one the banner reports as smartmad.
		HiADManager shipped = new HiADManager(RuntimeEnvironment.getApplication());
		Ration smartmad = null;
		for (Ration r : shipped.rations)
			if (r.type == 4)
				smartmad = r;
		assertEquals(30, shipped.extra.cycleTime);
		assertEquals(4, shipped.rations.size());

		// A cycle time of 1 brings the second rotation quickly. After the second impression, a new
		// AdView has replaced the first one rather than joining it.
		final HiProxyLayout layout = banner(1, smartmad);
		final Ration shown = smartmad;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(shown, HiADManager.IMPRESSION) == 1;
			}
		});
		AdView first = (AdView) layout.getChildAt(0);
		assertEquals(1, layout.getChildCount());
		assertEquals("Smartmad ad ding-space", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("[ad smartmad]", heard.toString());
		// The click is counted at once, with no looper step in between.
		layout.reportClick();
		assertEquals(1, layout.hiADManager.getCount(smartmad, HiADManager.CLICK));

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(shown, HiADManager.IMPRESSION) == 2;
			}
		});
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) != first);
	}

	@Test
	public void failuresRollOverByPriorityAndCountAgainstTheFailedRation() throws Exception {
		// The unknown type 99 has the only weight and priority 1, and noAppId has priority 2.
		// good, with priority 3, must be reached even though it is passed first. So the fallback
		// order comes from priority, not list position. heard shows one failure then one ad, so
		// the unknown type reports no listener event.
		final Ration unknown = ration(99, "x", 1, 1);
		final Ration noAppId = ration(4, "", 0, 2);
		final Ration good = ration(4, "ding-app", 0, 3);
		final HiProxyLayout layout = banner(30, good, noAppId, unknown);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(good, HiADManager.IMPRESSION) == 1;
			}
		});
		assertEquals(1, layout.hiADManager.getCount(noAppId, HiADManager.FAILURE));
		assertEquals(0, layout.hiADManager.getCount(good, HiADManager.FAILURE));
		assertEquals("[failed smartmad, ad smartmad]", heard.toString());
		// The failed view goes once another ad shows.
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void whenEveryRationFailedTheNextRotationRollsOverAgain() throws Exception {
		// Both rations lack an app id: noAppId, with the weight, goes first and later, with
		// priority 2, is the fallback, so the first rotation fails twice.
		final Ration noAppId = ration(4, "", 1, 1);
		final Ration later = ration(4, "", 0, 2);
		final HiProxyLayout layout = banner(3, noAppId, later);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(later, HiADManager.FAILURE) == 1;
			}
		});
		// Roughly a second of idling, shorter than the 3 cycle time, must bring no new attempt on
		// noAppId.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(1, layout.hiADManager.getCount(noAppId, HiADManager.FAILURE));
		// The network answers now: the next rotation's failure rolls over to it.
		later.key = "ding-app";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(later, HiADManager.IMPRESSION) == 1;
			}
		});
		assertEquals(2, layout.hiADManager.getCount(noAppId, HiADManager.FAILURE));
		// Two failures from the first rotation, then noAppId failing again and later showing its
		// ad.
		assertEquals("[failed smartmad, failed smartmad, failed smartmad, ad smartmad]", heard.toString());
	}
}
