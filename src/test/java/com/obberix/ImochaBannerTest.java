/*
 * Robolectric tests of the imocha network as the game's mediation runs it. startBanner() keeps the
 * imocha ration from the shipped settings and gives it the requested app id. It keeps smartmad
 * with weight 0 and drops every other ration. It then shows the activity and waits for the
 * listener's first event. That event is recorded in heard, which the tests compare as a whole, for
 * example "[failed imocha, ad smartmad]". The click test also reads the static ImochaStub.tracked
 * counter to see the tracking ping.
 */
package com.obberix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.calmelia.imocha.IMochaAdView;
import com.calmelia.imocha.IMochaBrowserActivity;
import com.fenvonix.DingAD2.DingGame;
import com.fenvonix.DingAD2.R;
import com.obberix.adapters.HiADProxyAdapter;
import com.obberix.obj.Ration;

import stubs.ImochaStub;
import stubs.StubServer;

/** The imocha network in the game's banner, as the mediation runs it. */
@RunWith(RobolectricTestRunner.class)
public class ImochaBannerTest {
	/**
	 * Listener events in call order, written by MediationTest.recorder as "ad <network>" or
	 * "failed <network>".
	 */
	private final List<String> heard = new ArrayList<String>();
	private ActivityController<DingGame> game;
	private HiProxyLayout layout;
	private Ration imocha;


	/** The game's banner on the settings' imocha ration only, with smartmad to roll over to. */
	private void startBanner(String appId) throws Exception {
		StubServer.start();
		game = Robolectric.buildActivity(DingGame.class).create();
		layout = (HiProxyLayout) ((LinearLayout) game.get().findViewById(R.id.adLayout2)).getChildAt(0);
		// Iterates a copy because the loop removes from rations; removing from the list being
		// iterated would throw ConcurrentModificationException.
		for (Ration r : new ArrayList<Ration>(layout.hiADManager.rations)) {
			if (r.type == HiADProxyAdapter.TYPE_IMOCHA)
				imocha = r;
			else if (r.type == HiADProxyAdapter.TYPE_SMARTMAD)
				r.weight = 0;
			else
				layout.hiADManager.rations.remove(r);
		}
		imocha.key = appId;
		layout.hiADManager.resetRollover();
		layout.setHiProxyListener(MediationTest.recorder(heard));
		game.start().resume().visible();
		// Every test starts only after the mediation's first result, which is "ad imocha" for a
		// known app id and "failed imocha" for an unknown one.
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
	}

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	private void waitForImpression() throws Exception {
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.hiADManager.getCount(imocha, HiADManager.IMPRESSION) == 1;
			}
		});
	}

	@Test
	public void bannerShowsTheImochaAd() throws Exception {
		startBanner(ImochaStub.APP);
		assertEquals("[ad imocha]", heard.toString());
		waitForImpression();
		IMochaAdView view = (IMochaAdView) layout.getChildAt(0);
		// The shown drawable is the 320-pixel-wide banner bitmap.
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tapCountsPingsAndOpensTheBrowser() throws Exception {
		startBanner(ImochaStub.APP);
		waitForImpression();
		// tracked is a static counter that earlier tests may already have raised, so the test
		// compares against its value just before the tap.
		final int tracked = ImochaStub.tracked.get();
		layout.getChildAt(0).performClick();
		// Runs the click handling posted to the main looper before the click count and the started
		// activity are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, layout.hiADManager.getCount(imocha, HiADManager.CLICK));
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(IMochaBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://imocha.example/imocha/page?space=" + ImochaStub.SPACE, intent.getDataString());
		// The tracking ping arrives off the main thread, so the test polls for exactly one more
		// hit.
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImochaStub.tracked.get() == tracked + 1;
			}
		});
	}

	@Test
	public void failedAdIsCountedAndRollsOver() throws Exception {
		startBanner("unknown-app");
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.size() == 2;
			}
		});
		// The unknown app id fails first, then the mediation rolls over to smartmad.
		assertEquals("[failed imocha, ad smartmad]", heard.toString());
		assertEquals(1, layout.hiADManager.getCount(imocha, HiADManager.FAILURE));
	}
}
