/*
 * Maps a ration's numeric type to its network's adapter subclass, each holding the layout weakly
 * along with the ration it serves; handle() is the single entry point the layout calls.
 */
package com.obberix.adapters;

import java.lang.ref.WeakReference;

import com.obberix.HiProxyLayout;
import com.obberix.obj.Ration;

/**
 * Base of the network adapters. HiProxyLayout builds one for the ration it picked and calls
 * handle() on the main thread.
 */
public abstract class HiADProxyAdapter {
	// Ration.type of each network in the settings file
	public static final int TYPE_ADMARKET = 1;
	public static final int TYPE_IMOCHA = 2;
	public static final int TYPE_JUAD = 3;
	public static final int TYPE_SMARTMAD = 4;

	/**
	 * Weak, so an adapter that outlives its layout does not keep it; subclasses must check get()
	 * for null.
	 */
	protected final WeakReference<HiProxyLayout> hiADLayoutReference;
	protected Ration ration;

	public HiADProxyAdapter(HiProxyLayout hiADLayout, Ration ration) {
		this.hiADLayoutReference = new WeakReference<HiProxyLayout>(hiADLayout);
		this.ration = ration;
	}

	public abstract void handle();

	/**
	 * The adapter for the ration's network, or null for a type this build does not know.
	 */
	public static HiADProxyAdapter getAdapter(HiProxyLayout hiADLayout, Ration ration) {
		switch (ration.type) {
		case TYPE_ADMARKET:
			return new AdMarketAdapter(hiADLayout, ration);
		case TYPE_IMOCHA:
			return new ImochaAdapter(hiADLayout, ration);
		case TYPE_JUAD:
			return new JuAdAdapter(hiADLayout, ration);
		case TYPE_SMARTMAD:
			return new SmartmadAdapter(hiADLayout, ration);
		default:
			// A null return sends HiProxyLayout.handleAd straight to rollover.
			return null;
		}
	}
}
