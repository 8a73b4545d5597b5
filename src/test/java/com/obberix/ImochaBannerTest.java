package com.obberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.calmelia.imocha.IMochaAdView;
import com.calmelia.imocha.IMochaBrowserActivity;
import com.obberix.adapters.HiADProxyAdapter;
import com.obberix.obj.Ration;

import stubs.ImochaStub;
import stubs.StubServer;

/** The imocha network as the mediation runs it in the game's banner. */
@RunWith(RobolectricTestRunner.class)
public class ImochaBannerTest {
	private Activity activity;
	private HiProxyLayout layout;
	private Ration imocha;
	private final List<String> results = new ArrayList<String>();

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the banner on the settings' imocha ration, and the smartmad one to roll over to. */
	private void startBanner(String appId) throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new HiProxyLayout(activity);
		List<Ration> rations = new ArrayList<Ration>();
		for (Ration r : layout.hiADManager.rations) {
			if (r.type == HiADProxyAdapter.TYPE_IMOCHA || r.type == HiADProxyAdapter.TYPE_SMARTMAD) {
				rations.add(r);
			}
		}
		layout.hiADManager.rations.retainAll(rations);
		layout.hiADManager.rations.get(1).weight = 0;
		layout.hiADManager.resetRollover();
		imocha = layout.hiADManager.rations.get(0);
		imocha.key = appId;
		layout.setHiProxyListener(new HiProxyListener() {
			public void onReceiveAd(String network) {
				results.add("received " + network);
			}

			public void onFailedReceiveAd(String network) {
				results.add("failed " + network);
			}
		});
		activity.setContentView(layout);
		// Robolectric leaves the app's window hidden; the device shows it, and the banner starts.
		layout.getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> !results.isEmpty());
	}

	@Test
	public void bannerShowsTheImochaAd() throws Exception {
		startBanner(ImochaStub.APP);
		assertEquals("[received imocha]", results.toString());
		waitFor(() -> layout.hiADManager.getCount(imocha, HiADManager.IMPRESSION) == 1);
		IMochaAdView view = (IMochaAdView) layout.getChildAt(0);
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tapCountsPingsAndOpensTheBrowser() throws Exception {
		startBanner(ImochaStub.APP);
		waitFor(() -> layout.hiADManager.getCount(imocha, HiADManager.IMPRESSION) == 1);
		int tracked = ImochaStub.tracked.get();
		layout.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, layout.hiADManager.getCount(imocha, HiADManager.CLICK));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMochaBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://imocha.example/imocha/page?space=" + ImochaStub.SPACE, intent.getDataString());
		waitFor(() -> ImochaStub.tracked.get() == tracked + 1);
	}

	@Test
	public void failedAdIsCountedAndRollsOver() throws Exception {
		startBanner("unknown-app");
		waitFor(() -> results.size() == 2);
		assertEquals("[failed imocha, received smartmad]", results.toString());
		assertEquals(1, layout.hiADManager.getCount(imocha, HiADManager.FAILURE));
	}
}
