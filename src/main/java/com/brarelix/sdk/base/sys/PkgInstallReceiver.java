/*
 * Listens for package-added broadcasts and, when the added package is one of its pending names,
 * launches it and reports the result to its PkgOpenListener. AbstractDownloader adds its package
 * and itself as listener before registering this receiver with createPackageAddedFilter. Each
 * matched name is handled once and then removed from the list.
 */
package com.brarelix.sdk.base.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.brarelix.sdk.base.log.Logger;

import java.util.ArrayList;

/**
 * 用于接收其它包安装广播接收器，实现在安装后打开指定APP
 * 
 */
public final class PkgInstallReceiver extends BroadcastReceiver {

	/**
	 * Raw list of package names waiting for install; entries are read back with a cast to String.
	 */
	private final ArrayList pendingPackages = new ArrayList(5);
	/** 接收到安装和打开事件 */
	private PkgOpenListener listener;

	public final static IntentFilter createPackageAddedFilter() {
		IntentFilter result = new IntentFilter();
		result.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Without a data scheme the filter would not match ACTION_PACKAGE_ADDED, whose data is a
		// package: Uri.
		result.addDataScheme("package");
		return result;
	}

	public final void setListener(PkgOpenListener listener) {
		this.listener = listener;
	}

	public final void addPendingPackage(String pkgName) {
		this.pendingPackages.add(pkgName);
	}

	@Override
	public final void onReceive(Context c, Intent i) {
		if (i.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String dataString = i.getDataString();
			// For example, package:com.a.b gives com.a.b; data of 8 characters or fewer is
			// ignored.
			if (!TextUtils.isEmpty(dataString) && dataString.length() > 8) {
				// 去掉 "package:" 前缀
				String pkgName = dataString.substring(8);
				if (!TextUtils.isEmpty(pkgName)) {
					for (int j = 0; j < this.pendingPackages.size(); j++) {
						String togoPkgName = (String) this.pendingPackages
								.get(j);
						if (!TextUtils.isEmpty(togoPkgName)
								&& pkgName.equals(togoPkgName)) {
							// The app is opened before the listener hears of it, and the listener
							// is told about failures too.
							boolean openResult = FtPkgHelper.openApp(c, pkgName);
							if (openResult) {
								if (listener != null)
									listener.onOpenSuccess(togoPkgName);
							} else {
                                if (listener != null) listener.onOpenFailed(togoPkgName);
							}
							// 清除该标记
							pendingPackages.remove(j);
							// Setting j past the end stops the loop after the first match, so a
							// duplicate entry of the same name stays for a later broadcast.
							j = pendingPackages.size() + 10;
						}
					}
				}
			}

			Logger.info("broadcast", "receiver pkg installed" + dataString);
		}
	}

}
