package com.brarelix.sdk.base.sys;

/**
 * Hears whether an app installed after a download could be opened.
 */
public interface PkgOpenListener {

	void onOpenSuccess(String pkgName);

	void onOpenFailed(String pkgName);
}
