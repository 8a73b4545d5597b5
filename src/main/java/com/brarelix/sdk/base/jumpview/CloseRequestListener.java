/*
 * A single callback through which a shown page asks its host to close it.
 */
package com.brarelix.sdk.base.jumpview;

public interface CloseRequestListener {

	/**
	 * The page asked to be closed (window.close()).
	 */
	void onCloseRequested();
}
