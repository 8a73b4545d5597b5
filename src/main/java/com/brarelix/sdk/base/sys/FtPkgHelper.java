/*
 * Static helpers over PackageManager and activity intents: launch an installed app by package
 * name, hand an APK file to the system installer, and check whether a package is installed. Each
 * returns false or does nothing when the context is null or the name or path is empty.
 */
package com.brarelix.sdk.base.sys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FtPkgHelper {

	/**
	 * 打开第三方应用
	 */
	public static final boolean openApp(Context context, String pkgName) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(pkgName)) {
			Intent i = null;
			try {
				PackageManager manager = context.getPackageManager();
				// Null when the package has no launch activity, which leaves result false.
				i = manager.getLaunchIntentForPackage(pkgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (i != null) {
				try {
					// Any failure to start the activity is swallowed and reported as false.
					context.startActivity(i);
					result = true;
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 安装第三方应用程序
	 */
	public static final void installPkg(Context context, String apkPath) {
		if (context != null && !TextUtils.isEmpty(apkPath)) {
			// A file Uri with the package-archive MIME type opens the installer; NEW_TASK lets a
			// non-activity context start it.
			Uri fileUri = Uri.fromFile(new File(apkPath));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(fileUri,
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
	}

	public static boolean isAppInstalled(Context context, String pkgName) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(pkgName)) {
			try {
				// Only existence matters; NameNotFoundException leaves result false.
				context.getPackageManager().getPackageInfo(pkgName, 0);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;
	}

}
