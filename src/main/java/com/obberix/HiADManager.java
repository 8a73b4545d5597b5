/*
 * Reads the hiproxy.json asset once at construction, filling extra and the ration list. It then
 * serves two kinds of pick: a random choice by weight for each rotation, and an ordered walk for
 * rollover whose position carries over between calls until resetRollover. It also keeps per-ration
 * impression, click and failure counters. All pickers and counters are synchronized on the
 * manager, so the layout and scheduler threads can both call them.
 */
package com.obberix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.obberix.obj.Extra;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;

/**
 * Holds the rations and the extra read from the settings file that ships with the app, picks a
 * ration by weight for each rotation and walks them by priority on rollover.
 */
public class HiADManager {
	public static final String CONFIG_FILE = "hiproxy.json";
	/**
	 * Indexes into each ration's counter array, which has exactly these three slots.
	 */
	public static final int IMPRESSION = 0, CLICK = 1, FAILURE = 2;

	public final Extra extra = new Extra();
	final List<Ration> rations = new ArrayList<Ration>();
	private final Map<Ration, int[]> counts = new HashMap<Ration, int[]>();
	private final Random random = new Random();
	private Iterator<Ration> rolloverIterator;

	public HiADManager(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			parse(new String(buf, "UTF-8"));
		} catch (Exception e) {
			// Any read or parse error is logged here and leaves the rations parsed so far,
			// possibly none.
			HiProxyLog.w("HiProxy SDK", "no ad settings: " + e);
		}
		// Runs even after a failure, so rolloverIterator is never null when getRollover is called.
		resetRollover();
	}

	void parse(String json) throws Exception {
		JSONObject config = new JSONObject(json);
		extra.cycleTime = config.getJSONObject("extra").getInt("cycleTime");
		JSONArray list = config.getJSONArray("rations");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Ration ration = new Ration();
			ration.nid = o.getString("nid");
			ration.type = o.getInt("type");
			ration.name = o.getString("name");
			ration.weight = o.getDouble("weight");
			ration.key = o.getString("key");
			ration.key2 = o.getString("key2");
			ration.priority = o.getInt("priority");
			rations.add(ration);
		}
	}

	/** A ration picked at random by weight, or null when there is none. */
	public synchronized Ration getRation() {
		double total = 0;
		for (Ration ration : rations) {
			total += ration.weight;
		}
		// With weights 1 and 3 the total is 4: r = 2.5 drops to 1.5 after the first ration and to
		// -1.5 after the second, which is picked.
		double r = random.nextDouble() * total;
		for (Ration ration : rations) {
			r -= ration.weight;
			if (r < 0) {
				return ration;
			}
		}
		// Reached when there are no rations or all weights are 0, since 0 - 0 is not below 0.
		return null;
	}

	/** The next ration by priority since the last resetRollover, or null when all were tried. */
	public synchronized Ration getRollover() {
		return rolloverIterator.hasNext() ? rolloverIterator.next() : null;
	}

	public synchronized void resetRollover() {
		// A sorted copy in Ration's natural order; the shared list keeps its settings-file order.
		List<Ration> byPriority = new ArrayList<Ration>(rations);
		Collections.sort(byPriority);
		rolloverIterator = byPriority.iterator();
	}

	synchronized void count(Ration ration, int what) {
		if (ration == null) {
			return;
		}
		int[] c = counts.get(ration);
		if (c == null) {
			counts.put(ration, c = new int[3]);
		}
		c[what]++;
		HiProxyLog.v("HiProxy SDK", ration.name + " count " + what + ": " + c[what]);
	}

	synchronized int getCount(Ration ration, int what) {
		int[] c = counts.get(ration);
		return c == null ? 0 : c[what];
	}
}
