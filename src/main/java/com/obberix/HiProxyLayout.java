/*
 * Drives a rotation loop. A single daemon scheduler thread waits the cycle time, picks a ration
 * and hands it to the main thread, where its adapter runs; adapters then call back into this
 * layout through pushSubView, ViewAdRunnable, countFailure or rollover. Rotation starts when the
 * window first becomes visible and stops when a timer fires while the window is hidden.
 * currentRation tracks the ration being tried and activeRation the one on screen, linked through
 * the view-to-ration map.
 */
package com.obberix;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.obberix.adapters.HiADProxyAdapter;
import com.obberix.obj.Extra;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;

/**
 * The ad banner: picks a ration from the settings, runs its network's adapter, shows the view the
 * adapter pushes once it reports success, rotates after the cycle time and rolls over by priority
 * when a network fails.
 */
public class HiProxyLayout extends RelativeLayout {
	private static final String TAG = "HiProxy SDK";

	public final WeakReference<Activity> activityReference;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final HiADManager hiADManager;
	public final Extra extra;
	private HiProxyListener hiProxyListener;

	/**
	 * One daemon thread runs the rotation timers one at a time and does not keep the process
	 * alive.
	 */
	private final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HiProxy rotation");
					t.setDaemon(true);
					return t;
				}
			});
	// Only one rotation is ever pending.
	private ScheduledFuture<?> pendingRotation;
	private boolean hasWindow = false;
	/**
	 * Set while a timer chain exists, so repeated visibility changes never start a second chain.
	 */
	private boolean isScheduled = false;
	// The ration whose adapter runs now, and the one whose ad is shown.
	Ration currentRation;
	Ration activeRation;
	private final Map<View, Ration> viewRations = new WeakHashMap<View, Ration>();

	public HiProxyLayout(Activity activity) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		hiADManager = new HiADManager(activity);
		extra = hiADManager.extra;
	}

	public void setHiProxyListener(HiProxyListener listener) {
		hiProxyListener = listener;
	}

	public HiProxyListener getHiProxyListener() {
		return hiProxyListener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if (!isScheduled) {
				isScheduled = true;
				schedule(0);
			}
		} else {
			hasWindow = false;
		}
	}

	public void rotateThreadedDelayed() {
		HiProxyLog.v(TAG, "Will rotate in " + extra.cycleTime + " seconds");
		schedule(extra.cycleTime);
	}

	private synchronized void schedule(long seconds) {
		if (pendingRotation != null) {
			// cancel(false) stops a timer that has not fired yet but lets a running one finish.
			pendingRotation.cancel(false);
		}
		pendingRotation = scheduler.schedule(new Runnable() {
			public void run() {
				// While hidden, the chain ends and isScheduled clears, so the next VISIBLE
				// restarts it with no delay.
				if (!hasWindow) {
					isScheduled = false;
				} else {
					// The pick happens on the scheduler thread; handleAd itself always runs on the
					// main thread through handler.
					handleRation(hiADManager.getRation());
				}
			}
		}, seconds, TimeUnit.SECONDS);
	}

	private void handleRation(final Ration ration) {
		handler.post(new Runnable() {
			public void run() {
				handleAd(ration);
			}
		});
	}

	void handleAd(Ration ration) {
		// With no ration to pick, the loop waits a full cycle and tries again.
		if (ration == null) {
			rotateThreadedDelayed();
			return;
		}
		HiProxyLog.v(TAG, "Handling " + ration);
		// Set before the adapter runs, so the views it pushes and the failures it counts are
		// charged to this ration.
		currentRation = ration;
		HiADProxyAdapter adapter = HiADProxyAdapter.getAdapter(this, ration);
		if (adapter == null) {
			rollover();
		} else {
			adapter.handle();
		}
	}

	/** Moves on at once to the next ration by priority; when none is left, starts the walk again and waits for the next rotation. */
	public void rollover() {
		Ration next = hiADManager.getRollover();
		// Skips the ration that just failed if the walk reaches it: with order A, B, C and A
		// current, B is tried next.
		if (next == currentRation) {
			next = hiADManager.getRollover();
		}
		if (next == null) {
			// Once every ration has been tried, the walk restarts and the loop waits a full cycle.
			hiADManager.resetRollover();
			rotateThreadedDelayed();
			return;
		}
		synchronized (this) {
			// Cancels any pending timer so it cannot start a rotation while the rollover ration is
			// being tried.
			if (pendingRotation != null) {
				pendingRotation.cancel(false);
			}
		}
		handleRation(next);
	}

	public void rolloverForJuad() {
		rollover();
	}

	/** 广告条失败次数加1 */
	public void countFailure() {
		hiADManager.count(currentRation, HiADManager.FAILURE);
	}

	public void reportClick() {
		hiADManager.count(activeRation, HiADManager.CLICK);
	}

	public void pushSubView(final View subView) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					pushSubView(subView);
				}
			});
			return;
		}
		// Records which ration supplied the view so showAd can read it back; the weak keys drop
		// views once nothing else holds them.
		viewRations.put(subView, currentRation);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(subView, lp);
	}

	private void showAd(View adView) {
		// Counts down so that removing a child does not shift the ones still to visit.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != adView) {
				removeViewAt(i);
			}
		}
		adView.setVisibility(View.VISIBLE);
		// Null for a view that did not go through pushSubView, and count then ignores it.
		activeRation = viewRations.get(adView);
		hiADManager.count(activeRation, HiADManager.IMPRESSION);
	}

	/**
	 * Makes the pushed view the shown ad. Adapters run it on a thread of their own, so the view
	 * work is posted to the main thread.
	 */
	public static class ViewAdRunnable implements Runnable {
		/**
		 * Held weakly so a queued runnable does not keep a discarded layout alive.
		 */
		private final WeakReference<HiProxyLayout> layoutReference;
		private final View adView;

		public ViewAdRunnable(HiProxyLayout layout, View adView) {
			layoutReference = new WeakReference<HiProxyLayout>(layout);
			this.adView = adView;
		}

		public void run() {
			final HiProxyLayout layout = layoutReference.get();
			if (layout == null) {
				return;
			}
			layout.handler.post(new Runnable() {
				public void run() {
					layout.showAd(adView);
				}
			});
		}
	}
}
